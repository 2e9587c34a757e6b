package com.almero.providers.skysettings;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

public class SKYSounds {
	public static final String AUTHORITY = "skysounds_set";
    public static final String KEY_ID = "_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_VALUE = "value";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/skysounds");

    /**
     * The query uses LIKE, so % and _ in name act as wildcards. The loop then keeps only a row
     * whose name equals name ignoring case. For example, "ringtone_mode" would also match a row
     * named "ringtoneXmode", and the loop skips that row. Returns null for a null cursor, no rows,
     * or no exact match.
     */
    public static synchronized String getString(ContentResolver resolver, String name)
    {
    	String select_where = KEY_NAME + " LIKE ?";
    	String strValue = null;
    	String[] projection = null;
    	String[] selectionArgs = new String[] { name };

        Cursor cursor = resolver.query(CONTENT_URI, projection, select_where, selectionArgs, null);
        if (cursor == null) {
        	return null;
        }
        if (!cursor.moveToFirst()) {
        	cursor.close();
        	return null;
        }
        do {
        	String strTemp =  cursor.getString(cursor.getColumnIndex(KEY_NAME));
        	if(strTemp.equalsIgnoreCase(name) == true){
        		strValue =  cursor.getString(cursor.getColumnIndex(KEY_VALUE));
        		break;
        	}
        	else if(cursor.isLast()){
        		break;
        	}
        } while(cursor.moveToNext());

        // Both exits close the cursor before returning.
        if (strValue != null) {
        	if (cursor != null) {
        		cursor.close();
        		cursor = null;
        	}
            return strValue;
        }
        
        if (cursor != null) {
        	cursor.close();
        	cursor = null;
        }

        return null;
    }
	
    /**
     * A missing name gives null, and Integer.parseInt(null) throws NumberFormatException. So both
     * an absent value and a non-numeric value become SettingNotFoundException.
     */
    public static int getInt(ContentResolver resolver, String name) throws Settings.SettingNotFoundException 
    {
        String strValue = getString(resolver, name);
        try {
            return Integer.parseInt(strValue);
        } catch (NumberFormatException e) {
            throw new Settings.SettingNotFoundException(name);
        }
    }
    
	/**
	 * Only updates rows whose name equals name and never inserts, so a name with no row is not
	 * stored. The method still returns true whenever update does not throw SQLException, whatever
	 * the number of rows changed.
	 */
	public static synchronized boolean putString(ContentResolver resolver, String name, String value)
	{
		String where = KEY_NAME + "= ?";
		boolean bResult = false;
		
		try {
	        ContentValues cv = new ContentValues();
	        cv.put(KEY_NAME, name);
	        cv.put(KEY_VALUE, value);
	        resolver.update(CONTENT_URI, cv, where, new String[] { name });
	        bResult = true;
		} catch(SQLException se) {
			bResult = false;
		}
		
		return bResult;
	}
	
    /**
     * The int is stored as its decimal string, for example 8 becomes "8", which getInt can parse
     * back.
     */
    public static boolean putInt(ContentResolver resolver, String name, int value) 
    {
        return putString(resolver, name, Integer.toString(value));
    }
    
    /**
     * Each failed init returns early before the property is set, so the whole check runs again on
     * the next call. Entries that already exist are left alone.
     */
    public static synchronized void checkDefaultRingtone(ContentResolver resolver)
    {
    	// The property marks that the default sounds have already been initialised.
    	String skysounds_check = SystemProperties.get("persist.sys.sso.check.ringtone");
    	
    	Log.e("SKYSounds", "checkDefaultRingtone()");
    	// Any value other than "1" (case-insensitive) runs the checks.
    	if ( skysounds_check != null && "1".equalsIgnoreCase(skysounds_check))
    	{
        	Log.e("SKYSounds", "SystemProperties.get(persist.sys.sso.check.ringtone => " + skysounds_check);
    	}
    	else
    	{
        	// Check Settings.System
    		if ( checkExistField(resolver, Settings.System.RINGTONE) == false)
    		{
            	Log.e("SKYSounds", "cannot find Settings.System.RINGTONE");

        		if ( initMediaField(resolver, Settings.System.RINGTONE) == false)
        		{
        			Log.e("SKYSounds", "Failed to init Settings.System.RINGTONE");
        			return;
        		}
        		
        		// The video and VoIP entries are written only when the system ringtone itself was
        		// missing.
        		if ( initSKYSoundField(resolver, SKYSounds.RINGTONE_VIDEO_URI) == false)
        		{
        			Log.e("SKYSounds", "Failed to init SKYSounds.RINGTONE_VIDEO_URI");
        			return;
        		}
        		if ( initSKYSoundField(resolver, SKYSounds.RINGTONE_VOIP_URI) == false)
        		{
        			Log.e("SKYSounds", "Failed to init SKYSounds.RINGTONE_VOIP_URI");
        			return;
        		}
    		}
    		
    		if ( checkExistField(resolver, Settings.System.ALARM_ALERT) == false)
    		{
            	Log.e("SKYSounds", "cannot find Settings.System.ALARM_ALERT");

        		if ( initMediaField(resolver, Settings.System.ALARM_ALERT) == false)
        		{
        			Log.e("SKYSounds", "Failed to init Settings.System.ALARM_ALERT");
        			return;
        		}
    		}

    		if ( checkExistField(resolver, Settings.System.NOTIFICATION_SOUND) == false)
    		{
            	Log.e("SKYSounds", "cannot find Settings.System.NOTIFICATION_SOUND");

    			if ( initMediaField(resolver, Settings.System.NOTIFICATION_SOUND) == false)
        		{
        			Log.e("SKYSounds", "Failed to init Settings.System.NOTIFICATION_SOUND");
        			return;
            	}
    		}
    		
   		   	// Reached only after all three checks have passed without an early return.
   		   	SystemProperties.set("persist.sys.sso.check.ringtone", "1");
    	}
    }
    
    /**
     * Looks for an exact name in Settings.System. A null cursor is treated as the entry being
     * absent.
     */
    private static synchronized boolean checkExistField(ContentResolver resolver, String field)
    {
    	String select_where = KEY_NAME + "= ?";

    	Cursor cursor = resolver.query(Settings.System.CONTENT_URI, null, select_where, new String[] { field }, null);
    	if (cursor == null) { 
    		return false; 
    	} else {
    		int cnt = cursor.getCount();
    		cursor.close();
    		return (cnt > 0) ? true : false;
    	}
    }
    
    private static synchronized boolean initMediaField(ContentResolver resolver, String field)
    {
    	// The property key comes from the field name, for example Settings.System.ALARM_ALERT
    	// ("alarm_alert") gives "ro.config.alarm_alert".
    	String ringtone_name = SystemProperties.get("ro.config." + field);
    	String strWhere = "_data LIKE ?";

    	// The leading % matches any _data path that ends with the configured name. If several rows
    	// match, the first one returned is used.
    	Cursor cursor = resolver.query(android.provider.MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null, strWhere, new String[] { "%" + ringtone_name }, null);
    	if (cursor == null) { 
    		return false; 
    	} else {
    		int cnt = cursor.getCount();
    		if ( cnt == 0 )
    		{
    			cursor.close();
    			return false;
    		}
    		
      		cursor.moveToFirst();
    		int rowId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
    		cursor.close();
    		
    		Uri uri = ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.INTERNAL_CONTENT_URI, rowId);
			Settings.System.putString(resolver, field, uri.toString());
    	}
    	
    	return true;
    }

    /**
     * Counts LIKE matches in this provider, so a wildcard in field can match other names. A null
     * cursor counts as absent.
     */
    private static synchronized boolean checkExistSKYSoundsFiled(ContentResolver resolver, String field)
    {
    	String select_where = KEY_NAME + " LIKE ?";

    	Cursor cursor = resolver.query(CONTENT_URI, null, select_where, new String[] { field }, null);
    	if (cursor == null) { 
    		return false; 
    	} else {
    		int cnt = cursor.getCount();
    		cursor.close();
    		return (cnt > 0) ? true : false;
    	}
    }

    /**
     * Always looks up ro.config.ringtone whatever field is, so the video and VoIP entries get the
     * same file as the system ringtone lookup. putString's result is not checked, and since it
     * only updates existing rows, nothing is written when no row named field exists.
     */
    private static synchronized boolean initSKYSoundField(ContentResolver resolver, String field)
    {
    		String ringtone_name = SystemProperties.get("ro.config.ringtone");
        	String strWhere = "_data LIKE ?";

        	Cursor cursor = resolver.query(android.provider.MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null, strWhere, new String[] { "%" + ringtone_name }, null);
        	if (cursor == null) { 
        		return false; 
        	} else {
        		int cnt = cursor.getCount();
        		if ( cnt == 0 )
        		{
        			cursor.close();
        			return false;
        		}
        		
          		cursor.moveToFirst();
        		int rowId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        		cursor.close();
        		
        		Uri uri = ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.INTERNAL_CONTENT_URI, rowId);
        		
                putString(resolver, field, uri.toString());
        	}
    	
    	return true;
    }
    
    public static final String ZALLETIA_EXTREME_VOLUME_MODE = "speaker_high_volume_mode";

    public static final String SKY_KEYBOARD = "sky_keyboard";
    public static final int SKY_KEYBOARD_DEFAULT = 2;
    public static final String RINGTONE_MODE = "ringtone_mode";
    public static final String RINGTONE_PATH = "ringtone_path";
    public static final String RINGTONE_PATH_DEFAULT = "/system/media/audio/ringtones/sky_ringtone/Default_Ring.ogg";
    public static final String RINGTONE_VIDEO_URI = "ringtone_video_uri";
    public static final String RINGTONE_VOIP_URI = "ringtone_voip_uri";
    
   public static final String LOW_BATTERY_SOUND_TYPE = "low_battery_sound_type";   
   
   public static final String BELL_TIME_DURATION = "bell_time_duration";   
   
    public static final int BELL_TIME_DURATION_DEFAULT = 0;
    		/**
    		 * Values 0 to 3, where the default equals the continuous setting.
    		 */
    		public static final int BELL_TIME_DURATION_COUTINUE = 0;
    		public static final int BELL_TIME_DURATION_5_SEC = 1;
    		public static final int BELL_TIME_DURATION_10_SEC = 2;
    		public static final int BELL_TIME_DURATION_15_SEC = 3;
    		
    public static final String LOW_BATTERY_SOUND_PATH = "low_battery_sound_path";
    public static final String LOW_BATTERY_SOUND_PATH_DEFAULT = "/system/media/audio/lowbattery/beep2.ogg";
    /**
     * The default 4 is the CUTE type.
     */
    public static final int LOW_BATTERY_SOUND_TYPE_DEFAULT = 4;
    		public static final int LOW_BATTERY_SOUND_TYPE_NONE = 0;
    		public static final int LOW_BATTERY_SOUND_TYPE_BEEP_1 = 1;
    		public static final int LOW_BATTERY_SOUND_TYPE_BEEP_2 = 2;
    		public static final int LOW_BATTERY_SOUND_TYPE_BEEP_3 = 3;
    		public static final int LOW_BATTERY_SOUND_TYPE_CUTE = 4;
    		public static final int LOW_BATTERY_SOUND_TYPE_VOICE = 5;
    public static final String DIALING_SOUND_PATH = "dialing_sound_path";
    public static final String DIALING_SOUND_PATH_DEFAULT = "/system/media/audio/keytone/doremi/doremi_1.ogg";
    public static final String CALL_CONNECTION_SOUND_PATH = "call_connection_sound_path";
    public static final String CALL_CONNECTION_SOUND_PATH_DEFAULT = "/system/media/audio/callconnect/sound1.ogg";
    public static final String MINUTE_REMINDER_SOUND_PATH = "minute_reminder_sound_path";
    public static final String MINUTE_REMINDER_SOUND_PATH_DEFAULT = "/system/media/audio/callconnect/sound1.ogg";
    public static final String ALERT_DIALOG_SOUND_PATH = "alert_dialog_sound_path";
    public static final String ALERT_DIALOG_SOUND_PATH_DEFAULT = "/system/media/audio/messagebox/chime.ogg";
    public static final String NO_SERVICE_SOUND_PATH = "no_service_sound_path";
    /**
     * The default is the four-letter string "null", not a Java null reference.
     */
    public static final String NO_SERVICE_SOUND_PATH_DEFAULT = "null";
    public static final String ABSENCE_NOTIFY_BELLKIND_PATH = "absence_notify_bellkind_path";
    public static final String ABSENCE_NOTIFY_BELLKIND_PATH_DEFAULT = "null";
    
    public static final String VTCALL_CONNECTION_SOUND_PATH = "vtcall_connection_sound_path";
    public static final String VTCALL_CONNECTION_SOUND_PATH_DEFAULT = "/system/media/audio/callconnect_vt/sound1_vt.ogg";
    
    public static final String DIAL_TONE = "dial_tone";
    public static final String DIAL_TONE_BACKUP = "dial_tone_backup";
    /**
     * The default 8 is DIAL_TONE_VOICE.
     */
    public static final int DIAL_TONE_DEFAULT = 8;
    public static final int DIAL_TONE_MUTE = 0;
    public static final int DIAL_TONE_SYNTHESIZER = 1;
    public static final int DIAL_TONE_CLASSIC = 2;
    public static final int DIAL_TONE_CLARINET = 3;
    public static final int DIAL_TONE_HARP = 4;
    public static final int DIAL_TONE_GAYAGEUM = 5;
    public static final int DIAL_TONE_DOREMI = 6;
    public static final int DIAL_TONE_DRUMSET = 7;
    public static final int DIAL_TONE_VOICE = 8;
    
    public static final int VIBRATION_LEVEL_DEFAULT = 10;
    /**
     * The size is a separate field, not taken from the array's length, so it must be changed
     * together with SKYVIB_DEGREE, which has eight entries.
     */
    public static int SKYVIB_DEGREE_SIZE = 8;
    public static int[] SKYVIB_DEGREE = {0, 1, 3, 5, 7, 9, 11, 13};
    public static final String VIBRATION_LEVEL = "vibration_level";
    
    public static final int TOUCH_VIBRATION_LEVEL_DEFAULT = 1;
    public static final String TOUCH_VIBRATION_LEVEL = "touch_vibration_level";
    
    public static final String VIBRATION_PATTERN = "vibration_pattern";
    /**
     * The default is the NORMAL pattern, 0.
     */
    public static final int VIBRATION_PATTERN_DEFAULT = 0;
    public static final int VIBRATION_PATTERN_NORMAL = 0;
    public static final int VIBRATION_PATTERN_GETTING_LONGER = 1;
    public static final int VIBRATION_PATTERN_GETTING_SHORTER = 2;
    public static final int VIBRATION_PATTERN_LONGER_SHORTER = 3;
    public static final int VIBRATION_PATTERN_SHORTER_LONGER = 4;

    public static final String LISTSCROLL_EFFECT = "listscrll_effect";
}
