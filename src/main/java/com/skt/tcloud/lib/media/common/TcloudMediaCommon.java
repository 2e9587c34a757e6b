/*
 * Synchronizes a MetadataList with the database table it names. onCompareDeleteProcess removes
 * rows whose contents_id is missing from the list, and onUpdateProcess or its video variant
 * updates rows that already exist and inserts the rest. getUID finds existing rows by opening and
 * closing the shared database around one query; because TcloudDatabase counts opens, an open
 * already held by the caller keeps the connection alive. New rows go through the fast insert path,
 * so a fast insert transaction on the same table must already be under way.
 */
package com.skt.tcloud.lib.media.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.skt.tcloud.lib.database.TcloudDatabase;
import com.skt.tcloud.lib.metadata.Metadata;
import com.skt.tcloud.lib.metadata.MetadataList;
import com.skt.tcloud.lib.util.LogUtil;

import java.util.ArrayList;

public class TcloudMediaCommon {
    private TcloudDatabase database;
    private String memberNumber;
    private String tagId;

    private static final String LOG_TAG = TcloudMediaCommon.class.getSimpleName();

    public TcloudMediaCommon(TcloudDatabase database, String memberNumber, String tagId) {
        this.database = database;
        this.memberNumber = memberNumber;
        this.tagId = tagId;
    }

    public void onCompareDeleteProcess(MetadataList metaList) {
        Cursor cursor = null;
        String selectQuery = "";

        cursor = database.query(metaList.getTableName(), null, null, null, null, null, null);

        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String contentsId = cursor.getString(cursor.getColumnIndex("contents_id"));
                        selectQuery = "contents_id=? and tag_id = ?";

                        Metadata metadata = metaList.findMetadata(contentsId);

                        if (metadata == null) {
                            LogUtil.d(LOG_TAG, "db delete contents id = " + contentsId);
                            // Deletes only rows that also carry this object's tag id, so rows with
                            // the same contents_id under another tag remain.
                            database.deleteAnyTable(metaList.getTableName(), selectQuery,
                                    new String[]{String.valueOf(contentsId), String.valueOf(tagId)});
                        }
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            cursor.close();
        }
    }


    public void onUpdateProcess(MetadataList metaList) {
        int uid;

        for (int i = 0; i < metaList.getCount(); i++) {
            uid = getUID(metaList.getTableName(), metaList.getAt(i).id);

            // The tag id is set on each item before its values are built, so both the update and
            // the insert store it.
            metaList.getAt(i).tagId = tagId;
            // -1 means no row has this contents_id or the member number is empty; in either case
            // the item is inserted.
            if (uid != -1) {
                String selectQuery = "contents_id =?";
                metaList.getAt(i).uId = uid;
                database.updateAnyTable(metaList.getTableName(), metaList.getAt(i).getContentValues(), selectQuery,
                        new String[]{String.valueOf(metaList.getAt(i).id)});
            } else {
                database.insert(metaList.getAt(i));
            }
        }
    }

    public void onUpdateProcessForVideo(MetadataList metaList) {
        int uid;
        int smiCheckIndex = -1;
        ArrayList<Metadata> smiList = new ArrayList<Metadata>();

        for (int i = 0; i < metaList.getCount(); i++) {
            // Any path containing .smi anywhere is treated as a subtitle. It is not written as its
            // own row but is flagged and collected for a second pass.
            smiCheckIndex = metaList.getAt(i).path.indexOf(".smi");

            if (smiCheckIndex == -1) {
                uid = getUID(metaList.getTableName(), metaList.getAt(i).id);

                metaList.getAt(i).tagId = tagId;
                if (uid != -1) {
                    String selectQuery = "contents_id =?";
                    metaList.getAt(i).uId = uid;
                    database.updateAnyTable(metaList.getTableName(), metaList.getAt(i).getContentValues(), selectQuery,
                            new String[]{String.valueOf(metaList.getAt(i).id)});
                } else {
                    database.insert(metaList.getAt(i));
                }
            } else {
                metaList.getAt(i).videoSpec.isSmi = true;
                smiList.add(metaList.getAt(i));
            }
        }

        // Runs after the loop so that videos inserted above can be matched against their subtitle
        // paths.
        updateVideoDataCheckForSmi(smiList, metaList);
    }

    public void updateVideoDataCheckForSmi(ArrayList<Metadata> smiList, MetadataList metaList) {
        String selectQuery = null;
        String videoPath = null;
        Cursor cursor = null;
        int id = -1;

        for (int i = 0; i < smiList.size(); i++) {
            // The path up to the first .smi is matched with LIKE on both sides. For example,
            // /a/movie.smi gives %/a/movie%, which matches /a/movie.mp4.
            videoPath = smiList.get(i).path.substring(0, smiList.get(i).path.indexOf(".smi"));
            selectQuery = MediaStore.Video.Media.DATA + " like ?";
            cursor = database.query(metaList.getTableName(), new String[]{BaseColumns._ID.toString()}, selectQuery,
                    new String[]{"%" + videoPath + "%"}, null, null, null);
            // Only the first matching row is flagged, and nothing changes when no video matches.
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                selectQuery = BaseColumns._ID + "=" + id;
                cursor.close();

                ContentValues args = new ContentValues();
                args.put("is_smi", true);
                database.updateAnyTable(metaList.getTableName(), args, selectQuery, null);
            }
            else
            {
                cursor.close();
            }
        }
    }

    public int getUID(String tableName, String contentsID) {
        int uid = -1;
        String selectQuery = "";
        Cursor cursor = null;

        // An empty member number returns -1 without opening the database.
        if (memberNumber.equals("")) {
            return uid;
        }

        // Paired with close in the finally block, so the open count is left as it was.
        database.open(memberNumber);
        selectQuery = "contents_id=?";
        cursor = database.query(tableName, new String[]{BaseColumns._ID.toString()}, selectQuery,
                new String[]{String.valueOf(contentsID)}, null, null, null);

        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // If several rows share the contents_id, the first row returned supplies the
                    // id.
                    uid = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                }
            }
        } finally {
            cursor.close();
            database.close();
        }

        return uid;
    }


}
