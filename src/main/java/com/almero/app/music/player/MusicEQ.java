/*
 * Reads from the audio effect content provider whether the equalizer is on for this music app's
 * package. isEqualizerOn queries the setting rows matching the package, reads the eq_onoff column
 * of the first row, and returns true only when it holds the string "1"; no row, a null cursor, a
 * null value or any other value gives false.
 */
package com.almero.app.music.player;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class MusicEQ {
	private static final String TAG = "MusicEQSetting";
	
	public static final String AUDIOEFFECT_AUTHORITY = "com.almero.app.musicfx.db.audioeffectprovider";
	public static final Uri AUDIOEFFECT_CONTENT_URI = Uri.parse("content://" + AUDIOEFFECT_AUTHORITY + "/setting");
	public static final String AUDIOEFFECT_COLUMN_PACKAGE_NAME = "package_name";
	public static final String AUDIOEFFECT_COLUMN_EQ_ONOFF = "eq_onoff";
	/**
	 * Literal where clause with the package name in single quotes, so the query needs no selection
	 * arguments.
	 */
	public static final String AUDIOEFFECT_DEFAULT_WHERE = AUDIOEFFECT_COLUMN_PACKAGE_NAME + " = " + "'com.almero.app.music'";

    Context mContext;
    
    MusicEQ(Context context)
    {
        mContext = context;
    }

    public boolean isEqualizerOn(){
    	boolean result = false;
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = null;
        
        cursor = resolver.query(AUDIOEFFECT_CONTENT_URI, null, AUDIOEFFECT_DEFAULT_WHERE, null, null);
        // A null cursor and an empty result are both treated as off and logged; the cursor is
        // closed in both branches.
        if(cursor != null && cursor.getCount() != 0){
        
	        // Only the first matching row counts, so if several rows match the package, the rest
	        // are ignored.
	        cursor.moveToFirst();
	        String isEqualizerOnOff = cursor.getString(cursor.getColumnIndex(AUDIOEFFECT_COLUMN_EQ_ONOFF));
	        cursor.close();
        	result = (isEqualizerOnOff != null && isEqualizerOnOff.equals("1")); 
        }
        else{
        	Log.e(TAG, "isEqualizerOn() : query error" + cursor);
        	if(cursor != null) cursor.close();
        }
        return result;
    }    
}
