/*
 * Finds likely duplicate tracks. It queries every music track, ordered by title then file path,
 * and hands that cursor to QuerySimilartySort with a 0.8 threshold. It returns the cursor the task
 * produces, closing the source cursor afterwards; a failed task is printed and yields null.
 * clearCursor drops the task's saved result.
 */
package com.almero.app.music.library.helper;

import android.content.Context;
import android.database.Cursor;

import com.almero.app.music.library.FragmentInfo;
import com.almero.app.music.list.module.QuerySimilartySort;
import com.almero.app.music.utils.MLog;

@SuppressWarnings("deprecation")
public class DuplicateHelper {
    private final static String TAG = "DuplicateHelper";

    public static Cursor getCursor(final Context context) {
        DBProviderHelper.QueryInfo info = DBProviderHelper.getQueryInfo(FragmentInfo.Category.CATEGORY_DUPLICATE, -1, -1);
        Cursor data = context.getContentResolver().query(info.mContentUri, info.mProjection,
                info.mSelection, null, info.mSortOrder);
        MLog.debugE(TAG, "data count:" + data.getCount());
        QuerySimilartySort task = new QuerySimilartySort(context, 0.8f, data);
        Cursor dupData = null;

        try {
            dupData = task.call();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(data != null) data.close();
        
        return dupData;
    }

    public static void clearCursor() {
        QuerySimilartySort.clearSavedCursor();
    }
}
