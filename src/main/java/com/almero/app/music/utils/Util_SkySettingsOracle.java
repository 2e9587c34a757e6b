/*
 * Reads and writes named string settings through the content provider at AUTHORITY, using the
 * resolver of the Context passed to the constructor. getValue returns the provider's value for a
 * name. When that lookup fails, it falls back to a system property or the default and inserts that
 * value, so the row exists afterward. setValue inserts a row directly, and the two-argument
 * overloads pass false as the isPro flag.
 */
package com.almero.app.music.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;

public class Util_SkySettingsOracle {

    static final String Tag = "Util_SkySettingsOracle";

    Context                Act = null;   
    
    private static final String AUTHORITY = "com.almero.apps.SkySetting.SkySettingsOracle";
    
    /**
     * Column names used both in the query projection and in inserted rows; KEY_ISPROP holds the
     * text "true" or "false".
     */
    public static final String KEY_ID     = "_id";
    public static final String KEY_NAME   = "_name";
    public static final String KEY_VALUE  = "_value";
    public static final String KEY_ISPROP = "_isPro";

   

    // StatusBarType
    public static final String StatusBarTypeKeyName   = "StatusBarType";
    /**
     * Constants for the StatusBarType setting, kept as strings to match what getValue returns.
     */
    public static final String StatusBarTypeKeyProp   = "true";
    public static final String StatusBarTypeValue_Normal  = "0";
    public static final String StatusBarTypeValue_Simple   = "1";    
    

    public Util_SkySettingsOracle(Context act)
    {
        Act = act;
    }

    public String getValue(String keyName, String defValue)
    {
    	return getValue(keyName, defValue, false);
    }
    
    public String getValue(String keyName, String defValue, boolean defProp)
    {
        String[] proj = new String[]{KEY_NAME, KEY_VALUE};
        String where = KEY_NAME + "=?";    
        
        ContentResolver cr = Act.getContentResolver();
        
        Cursor c     = null;
        String value = defValue;
        try
        {
            Uri uri = Uri.parse("content://" + AUTHORITY);
            // A null cursor or an empty result makes the next lines throw, which sends control to
            // the catch; a missing _value column does the same.
            c = cr.query(uri, proj, where, new String[]{keyName}, null);
            c.moveToFirst();
            
            value = c.getString(c.getColumnIndexOrThrow(KEY_VALUE));
            
        }catch(Exception e){
            // Fallback order is a non-empty "persist.sys.sso." + keyName property, otherwise
            // defValue. Whichever wins is inserted, and "" + value turns a null default into the
            // text "null".
            String PropValue = SystemProperties.get("persist.sys.sso."+keyName);
            Log.e(Tag, "SystemProperties " + keyName + " = " + PropValue);
            
            if(PropValue != null && PropValue.length() > 0)
                value = PropValue;
        	
            // 오라클 생성
            ContentValues contentvalues = new ContentValues();       
            contentvalues.put(KEY_NAME,   keyName);   
            contentvalues.put(KEY_VALUE,  "" + value);    
            contentvalues.put(KEY_ISPROP, "" + defProp);  
        
            Uri uri = Uri.parse("content://" + AUTHORITY); 
            cr.insert(uri, contentvalues);            
        }
        
        // Runs after both paths; after the catch, c may be null or may hold an open cursor.
        if(c != null) c.close(); 

        Log.e(Tag, "getValue " + keyName + " = " + value);

        return value;
    }

    public void setValue(String keyName, String value)
    {
    	setValue(keyName, value, false);
    }    
    
    /**
     * Inserts a row rather than updating one, and stores prop as "true" or "false".
     */
    public void setValue(String keyName, String value, boolean prop)
    {
    	Log.e(Tag, "setValue " + keyName + " = " + value + " prop=" + prop);

        ContentResolver cr = Act.getContentResolver();

        ContentValues contentvalues = new ContentValues();       
        contentvalues.put(KEY_NAME,   keyName);   
        contentvalues.put(KEY_VALUE,  value);      
        contentvalues.put(KEY_ISPROP, "" + prop);  
    
        Uri uri = Uri.parse("content://" + AUTHORITY);  
        cr.insert(uri, contentvalues);
    }
}
