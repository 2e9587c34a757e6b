package com.skt.tcloud.lib.database.data;

import android.content.ContentValues;

/**
 * One row of the images table to update (TcloudDatabase.updateImages).
 */
public class TcloudImagesData extends TcloudRowData
{
    public TcloudImagesData(long id, ContentValues contentValues)
    {
        super(id, contentValues);
    }
}
