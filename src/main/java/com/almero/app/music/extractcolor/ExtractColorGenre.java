/*
 * Chooses a color from the genres MediaStore lists for one audio item, looked up through mPresent;
 * mData must be that item's id as a Long.
 */
package com.almero.app.music.extractcolor;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.almero.app.music.utils.Log;
import com.almero.util.music.GenreRepresent;

public class ExtractColorGenre extends ColorForm{
    GenreRepresent mPresent = new GenreRepresent();

    public ExtractColorGenre(Context context, Object data){
    	super(context, data);
    }
    @Override
    int extractColor(){
        // Cyan is returned if the query throws before any row is read.
        int ret = Color.CYAN;
        long id = (Long)mData;
        Cursor cursor = null;
        try {
            Uri genreUri = Uri.withAppendedPath(
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), "/genres");

            cursor = mContext.getContentResolver().query(genreUri,
                    new String[] { MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME }, null,
                    null, null);
            // No cursor or no genre rows gives black instead of the cyan default.
            if (cursor == null || cursor.getCount() == 0) {
                return Color.BLACK;
            }
            // Every row overwrites ret, so the last genre listed decides the color; representGenre
            // is only logged.
            while (cursor.moveToNext()) {
                String genreString = cursor.getString(
                        cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME));
                String representGenre = mPresent.getGenre(genreString);
                ret = mPresent.getColor(genreString);
                Log.e("ExtractColorGenre","->Genre:" + genreString);
                Log.e("ExtractColorGenre","->represent:" + representGenre);
                Log.e("ExtractColorGenre","->color:" + ret);
            }

        } catch (RuntimeException ex) {
        	// A runtime failure is logged and the current ret is returned; the cursor is closed in
        	// finally either way.
        	Log.e("ExtractColorGenre", ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return ret;
    }
    
    @Override
    public int getExtractedColor(){
   		int extractedColor;
    	extractedColor = extractColor();
    	
    	return extractedColor;
    }
    public Object getData(){
        return mData;
    }
}
