/*
 * Supplies MediaCreator with the external audio table, the audio-only columns and a per-row step
 * that fills an AudioMedia. MediaCreator adds the six shared columns to the query and sets the
 * shared fields after onCreateMedia returns. Genre lookup here is a single query on the track's
 * own genres sub-path, not a scan over every genre as in AudioMedia.
 */
package com.pelridor.core.mediacursor;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.skt.tcloud.lib.MainApplication;

import java.util.ArrayList;

public class AudioMediaCreator extends MediaCreator<AudioMedia> {

    /**
     * Same columns that onGetProjection returns, though that method builds its list separately.
     */
    private static final String[] PROJECTION = new String[] {
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.YEAR,
            MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.IS_MUSIC
    };

    private static final Uri AUDIO_MEDIA_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    private static final Uri AUDIO_GENRE_URI = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
    
    private static final String TAG = AudioMediaCreator.class.getSimpleName();

    public AudioMediaCreator(Context context){
        super(context);
    }
    
    @Override
    protected AudioMedia onCreateMedia(DatabaseCursor cursor) {
        // The no-arg constructor runs no genre scan, so every field set here comes from this
        // cursor and getGenre.
        AudioMedia audioMedia = new AudioMedia();
        audioMedia.artist = cursor.getStringFieldValue(MediaStore.Audio.Media.ARTIST);
        audioMedia.album = cursor.getStringFieldValue(MediaStore.Audio.Media.ALBUM);
        audioMedia.duration = cursor.getLongFieldValue(MediaStore.Audio.Media.DURATION);
        audioMedia.albumId = cursor.getLongFieldValue(MediaStore.Audio.Media.ALBUM_ID);
        audioMedia.year = cursor.getIntFieldValue(MediaStore.Audio.Media.YEAR);
        audioMedia.track = cursor.getIntFieldValue(MediaStore.Audio.Media.TRACK);
        audioMedia.isMusic = cursor.getIntFieldValue(MediaStore.Audio.Media.IS_MUSIC);
        // id is still 0 here, because crateMedia sets it only after this method returns, so the
        // row's own id is read from the cursor.
        audioMedia.genre = getGenre(cursor.getLongFieldValue(MediaStore.MediaColumns._ID), audioMedia.albumId);
        return audioMedia;
    }

    @Override
    protected ArrayList<String> onGetProjection() {
        ArrayList<String> projection = new ArrayList<String>();
        projection.add(MediaStore.Audio.Media.ARTIST);
        projection.add(MediaStore.Audio.Media.ALBUM);
        projection.add(MediaStore.Audio.Media.DURATION);
        projection.add(MediaStore.Audio.Media.ALBUM_ID);
        projection.add(MediaStore.Audio.Media.YEAR);
        projection.add(MediaStore.Audio.Media.TRACK);
        projection.add(MediaStore.Audio.Media.IS_MUSIC);
        return projection;
    }

    @Override
    protected Uri onGetUri() {
        // createCursor queries this table, so every row it gives is an audio row.
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }
    
    /**
     * Returns "" for a negative id or albumId, a null cursor or an empty result. Otherwise it
     * takes NAME from the first of the genres of the audio row id.
     */
    private String getGenre(long id, long albumId) {
        Cursor genreCursor = null;
        String genre = "";
        if (id < 0 || albumId < 0) {
            return genre;
        }

        try {
            ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
            // For id 42 this is the audio media URI + "/42/genres", which lists the genres of that
            // one track.
            Uri albumArtUri = Uri.withAppendedPath(ContentUris.withAppendedId(AUDIO_MEDIA_URI, id), "genres");
            genreCursor = contentResolver.query(albumArtUri, new String[] {
                    MediaStore.Audio.Genres.NAME
                }, null, null, null);
            
            if (genreCursor != null) {
                int columnIndex = 0;
                // Only the first row is used; any further genres of the track are ignored.
                if (genreCursor.moveToFirst()) {
                    genre = genreCursor.getString(columnIndex);
                }                
            }
        } 
        finally {
            // Runs whether the query and read succeed or throw, so the cursor is not left open.
            if (genreCursor != null) {
                genreCursor.close();
            }
        }

        return genre;
    }

}
