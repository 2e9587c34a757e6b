/*
 * Turns one MediaStore audio row into an object: the BaseMedia constructor reads the shared
 * columns, this constructor adds the audio columns, and then it resolves a genre name with further
 * provider queries. getThumbnailImage hands albumId to ThumbnailLoader, which loads album art.
 * PROJECTION lists every column the constructor reads, so a cursor opened with it, as MediaType
 * and MediaFactory do, carries them all. Every value is read by column name from the cursor's
 * current row.
 */
package com.pelridor.core.mediacursor;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.skt.tcloud.lib.MainApplication;

import java.util.HashMap;
import java.util.Iterator;

public class AudioMedia extends BaseMedia {

    /**
     * The first six entries are the shared columns BaseMedia reads, and the rest are read by the
     * constructor below. Order is free because each value is looked up by column name.
     */
    public static final String[] PROJECTION = new String[] {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DATE_ADDED,

            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.YEAR,
            MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.IS_MUSIC
    };

    /**
     * getGenres queries this URI for the genre list, and makeGenreUri builds each genre's member
     * URI from its string form.
     */
    public Uri GENRES_URI = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;

    public String artist;
    public String album;
    public long duration;
    public long albumId;
    public int year;
    public int track;
    public int isMusic;
    public String genre;
    
    /**
     * Leaves every field at its default; AudioMediaCreator uses it and fills the fields itself.
     */
    protected AudioMedia() {
        
    }

    public AudioMedia(MediaCursor mediaCursor) {
        super(mediaCursor);
        // Reads the same _ID column that the BaseMedia constructor already read, so the value does
        // not change.
        this.id = mediaCursor.getLongFieldValue(MediaStore.Audio.Media._ID);
        this.artist = mediaCursor.getStringFieldValue(MediaStore.Audio.Media.ARTIST);
        this.album = mediaCursor.getStringFieldValue(MediaStore.Audio.Media.ALBUM);
        this.duration = mediaCursor.getLongFieldValue(MediaStore.Audio.Media.DURATION);
        this.albumId = mediaCursor.getLongFieldValue(MediaStore.Audio.Media.ALBUM_ID);
        this.year = mediaCursor.getIntFieldValue(MediaStore.Audio.Media.YEAR);
        this.track = mediaCursor.getIntFieldValue(MediaStore.Audio.Media.TRACK);
        this.isMusic = mediaCursor.getIntFieldValue(MediaStore.Audio.Media.IS_MUSIC);
        // The genre lookup uses this row's DATA path and its own context from MainApplication, and
        // runs one genre-list query plus up to one member query per genre for every object built,
        // so a full scan repeats that work for each track.
        this.genre = this.getGenres(mediaCursor.getStringFieldValue(MediaStore.Audio.Media.DATA));
        
    }

    /**
     * For genre id "7" this returns GENRES_URI + "/7/members", the member table of that one genre.
     */
    private Uri makeGenreUri(final String str) {
        final String CONTENTDIR = "members";
        return Uri.parse(GENRES_URI.toString() + "/" + str + "/" + CONTENTDIR);
    }
    
    @Override
    public Bitmap getThumbnailImage(Context context) {
        ThumbnailLoader thumbnailLoader = new ThumbnailLoader(context);
        // Keyed by albumId rather than id, so tracks from the same album get the same art.
        return thumbnailLoader.getMusicThumbnail(albumId);
    }
    
    /**
     * Two phases: it loads every genre id and name into a map and closes that cursor, then asks
     * each genre's member table for a row whose DATA matches path. Returns "" when the list query
     * returns null, when there are no genres, or when no genre holds the file.
     */
    private String getGenres(final String path) {
        String genre = "";
        Cursor c = null;
        final String GENRE_ID = MediaStore.Audio.Genres._ID;
        final String GENRE_NAME = MediaStore.Audio.Genres.NAME;
        ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
        
        
        HashMap<String, String> genreIDName = new HashMap<String, String>();
        try {
            c = contentResolver.query(GENRES_URI, new String[] {
                    GENRE_ID, GENRE_NAME
                }, null, null, null);
            
            if (c != null) {
                // On an empty cursor moveToFirst leaves it after the last row, so the loop below
                // does not run.
                c.moveToFirst();
            }
            
            while (c != null && !c.isAfterLast()) {
                
                if (c != null) {
                    // Column 0 is _ID and column 1 is NAME, per the projection above; a repeated
                    // id keeps the later name.
                    genreIDName.put(c.getString(0), c.getString(1));
                }
                
                c.moveToNext();
            }
        } finally {
            if(c != null) {
                c.close();
            }
        }
        
        // the first genre whose member list contains this file wins
        Iterator<String> genreIDs = genreIDName.keySet().iterator();
        // HashMap iteration order is unspecified, so for a file in several genres the code does
        // not fix which one is tried first.
        while (genreIDs.hasNext()) {
            String gID = genreIDs.next();

            try {
                // The path is passed as the whole LIKE pattern with no wildcards added, so an
                // ordinary path matches only itself, while a % or _ in it acts as a wildcard.
                c = contentResolver.query(makeGenreUri(gID), new String[] {
                        MediaStore.Audio.Media.DATA
                    }, MediaStore.Audio.Media.DATA + " LIKE ?", new String[] { path }, null);

                // Any nonzero row count counts as a match. The finally block still closes the
                // cursor when break leaves the loop.
                if (c != null && c.getCount() != 0) {
                    genre = genreIDName.get(gID);                    
                    break;
                }
            } finally {
                if(c != null) {
                    c.close();    
                }
            }
        }
                
        return genre;
    }
    
    private String getGenre() {
        Cursor genreCursor = null;
        String genre = "";
        if (id < 0 || albumId < 0) {
            return genre;
        }

        try {
            ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
            Uri albumArtUri = ContentUris.withAppendedId(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, albumId);
            genreCursor = contentResolver.query(albumArtUri,
                        new String[] { MediaStore.Audio.Genres.NAME }, null, null, null);
            if (genreCursor != null) {
                int columnIndex = 0;

                if (genreCursor.moveToFirst()) {
                    genre = genreCursor.getString(columnIndex);
                }                
            }
        } finally {
            if (genreCursor != null) {
                genreCursor.close();
            }
        }

        return genre;
    }
}
