/*
 * Wraps a query result and reads columns by name. A provider query may return null, so the
 * constructor records whether a real cursor was given. String reads fall back to "" instead of
 * null.
 */
package com.pelridor.core.mediacursor;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.skt.tcloud.lib.util.LogUtil;

public class DatabaseCursor  extends CursorWrapper
{
    private static final String LOG_TAG = DatabaseCursor.class.getSimpleName();
    private boolean isValidCursor = true;
    
    public DatabaseCursor(Cursor cursor){
        super(cursor);
        if(cursor == null){
            isValidCursor = false;
        }else{
            isValidCursor = true;
        }
    }

    public boolean isValidCursor() {
        return isValidCursor;
    }
    
    /**
     * A missing column logs a warning and returns "", and a null value also becomes "", so callers
     * never get null from here.
     */
    public String getStringFieldValue(String fieldName){
        int index = this.getColumnIndex(fieldName);
        String returnValue = "";
        if(index < 0){
            LogUtil.w(LOG_TAG, "column index is wrong!!, fieldName : " + fieldName + ", index : " + index);
        }else{
            returnValue = this.getString(this.getColumnIndex(fieldName));
            if(returnValue == null){
                returnValue = "";
            }
        }
        return returnValue;
    }
    
    /**
     * Unlike the string reader there is no index check: getColumnIndex gives -1 for a missing
     * column and that -1 goes straight to getLong, as it does to getInt below.
     */
    public long getLongFieldValue(String fieldName){
        return this.getLong(this.getColumnIndex(fieldName));
    }
    
    public int getIntFieldValue(String fieldName){
        return this.getInt(this.getColumnIndex(fieldName));
    }
}
