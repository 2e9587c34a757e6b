package com.skt.tcloud.lib.database.data;

import android.content.ContentValues;

/**
 * One row of a media table to update: its _id and the columns to write.
 */
public class TcloudRowData
{
    private long id;
    private ContentValues contentValues;

    public TcloudRowData(long id, ContentValues contentValues)
    {
        this.id = id;
        this.contentValues = contentValues;
    }

    public long getId()
    {
        return id;
    }

    public ContentValues getContentValues()
    {
        return contentValues;
    }
}
