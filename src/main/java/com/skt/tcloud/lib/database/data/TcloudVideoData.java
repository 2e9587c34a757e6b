package com.skt.tcloud.lib.database.data;

import android.content.ContentValues;

/**
 * One row of the video table to update (TcloudDatabase.updateVideo).
 */
public class TcloudVideoData extends TcloudRowData
{
    public TcloudVideoData(long id, ContentValues contentValues)
    {
        super(id, contentValues);
    }
}
