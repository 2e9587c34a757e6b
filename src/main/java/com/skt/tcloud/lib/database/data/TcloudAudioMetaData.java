package com.skt.tcloud.lib.database.data;

import android.content.ContentValues;

/**
 * One row of the audio_meta table to update (TcloudDatabase.updateAudioMeta).
 */
public class TcloudAudioMetaData extends TcloudRowData
{
    public TcloudAudioMetaData(long id, ContentValues contentValues)
    {
        super(id, contentValues);
    }
}
