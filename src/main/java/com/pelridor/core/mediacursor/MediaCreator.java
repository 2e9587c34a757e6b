/*
 * Template for building media objects from one query. createCursor queries the subclass's URI with
 * the six shared columns followed by the subclass's own, and crateMedia turns the current row into
 * an object. The expected order is createCursor, then move to a row, then crateMedia for each row.
 */
package com.pelridor.core.mediacursor;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

public abstract class MediaCreator<T extends BaseMedia> {

    private Context context;

    public MediaCreator(Context context) {
        this.context = context;
    }

    /**
     * The subclass fills its own fields first. The shared fields are set afterwards, which
     * overwrites any the subclass set.
     */
    public T crateMedia(DatabaseCursor cursor) {
        T t = onCreateMedia(cursor);

        t.id = cursor.getLongFieldValue(MediaStore.MediaColumns._ID);
        t.path = cursor.getStringFieldValue(MediaStore.MediaColumns.DATA);
        t.name = cursor.getStringFieldValue(MediaStore.MediaColumns.DISPLAY_NAME);
        t.title = cursor.getStringFieldValue(MediaStore.MediaColumns.TITLE);
        t.size = cursor.getLongFieldValue(MediaStore.MediaColumns.SIZE);
        t.date = cursor.getLongFieldValue(MediaStore.MediaColumns.DATE_ADDED);

        return t;
    }

    protected abstract T onCreateMedia(DatabaseCursor cursor);

    protected abstract Uri onGetUri();
    
    protected abstract ArrayList<String> onGetProjection();
    
    private String[] getProjection() {
        ArrayList<String> projection = new ArrayList<String>();
        
        projection.add(MediaStore.MediaColumns._ID);
        projection.add(MediaStore.MediaColumns.DATA);
        projection.add(MediaStore.MediaColumns.DISPLAY_NAME);
        projection.add(MediaStore.MediaColumns.TITLE);
        projection.add(MediaStore.MediaColumns.SIZE);
        projection.add(MediaStore.MediaColumns.DATE_ADDED);

        // Subclass columns come after the shared ones; a name in both lists would appear twice in
        // the projection.
        projection.addAll(onGetProjection());
        
        return projection.toArray(new String[projection.size()]); 
    }

    public DatabaseCursor createCursor(String selection, String[] selectionArgs, String sortOrder) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = onGetUri();
        String[] projection = getProjection();
        // query may return null; the DatabaseCursor then reports isValidCursor false, so callers
        // should check that before moving the cursor.
        Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
        return new DatabaseCursor(cursor);
    }
}
