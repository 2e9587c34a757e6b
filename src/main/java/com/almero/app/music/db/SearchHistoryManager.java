package com.almero.app.music.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.almero.app.music.db.SearchHistoryStore.SearchHistoryColumns;

public class SearchHistoryManager {
    
    /**
     * 보관함 DB에 새로운 검색 기록을 입력 합니다.
     * 
     * @param context       입력을 위한 Context
     * @param db_uri       입력할 DB Uri
     * @param keyword       입력할 검색 단어
     * @return insert 결과 URI(성공:null이 아닌 uri, 실패:null)
     */
    public static Uri addHistory(Context context, Uri db_uri, String keyword) {
        Uri insert_result = null;
        // A null or empty keyword inserts nothing and returns null.
        if(TextUtils.isEmpty(keyword) == false){
            ContentValues values = new ContentValues();
            values.put(SearchHistoryColumns.SEARCH_WORD, keyword);
            // Milliseconds since the epoch; the provider's default order puts the largest value
            // first.
            values.put(SearchHistoryColumns.DATE_ADDED, System.currentTimeMillis());
            insert_result = context.getContentResolver().insert(db_uri, values);
        }
        return insert_result;
    }

    /**
     * 보관함 DB 에서 검색 기록 전체를 리턴합니다.
     * 
     * @param context       쿼리를 위한 context
     * @param db_uri        쿼리할 DB URI
     * @return Cursor       쿼리의 결과(Cursor object)가 리턴됩니다.
     */
    public static Cursor queryHistory(Context context, Uri db_uri) {
        // The sort is left null, so the provider applies date_added DESC (newest first). The
        // caller must close the returned cursor, which may be null.
        Cursor cursor = context.getContentResolver().query(db_uri,
                new String[] { "_id", SearchHistoryColumns.SEARCH_WORD, SearchHistoryColumns.DATE_ADDED },
                null, null, null/*sort*/);
        return cursor;
    }

    /**
     * 보관함 DB에 있는 검색 기록 아이템 1개를 삭제 합니다.
     * 
     * @param context       삭제를 위한 Context
     * @param db_uri        삭제할 행(_id)가 속한 DB의 URI
     * @param item_id       삭제할 _id
     * @return 삭제된 행의 개수.
     */
    public static int deleteHistory(Context context, Uri db_uri, long item_id){
        return context.getContentResolver().delete(db_uri,
                SearchHistoryColumns._ID + "=" + item_id,
                null);
    }

    /**
     * 보관함 DB에 있는 검색 기록 항목들 전체를 삭제 합니다.
     * 
     * @param context       삭제를 위한 context
     * @return 삭제된 행의 개수.
     */
    public static int deleteAll(Context context){
        // Always clears only the local table; the online and secretbox tables are not touched.
        return context.getContentResolver().delete(
                SearchHistoryColumns.LOCAL_URI,
                null, null /* i skip where clause */);
    }

    /**
     * 보관함 DB에 있는 검색기록 아이템 1개의 DATE_ADDED를 현재의 시간으로 변경합니다.
     * 
     * @param context           변경를 위한 Context
     * @param db_uri            변경할 _id가 속한 DB의 URI
     * @param item_id           변경할  _id
     * @return 변경된 행의 개수.
     */
    public static int updateHistoryDate(Context context, Uri db_uri, long item_id) {
        ContentValues values = new ContentValues();
        values.put(SearchHistoryColumns.DATE_ADDED, System.currentTimeMillis());
        // db_uri must be a table URI such as LOCAL_URI; the row is picked by the where clause, not
        // by the URI.
        return context.getContentResolver().update(db_uri,
                values,
                SearchHistoryColumns._ID + "=" + item_id,
                null);
    }

    /**
     * 검색한 단어가 이미 저장되어 있는지 찾고, 있으면 날짜를 변경하고, 없으면 새로 추가
     * @param context       적용을 위한 Context
     * @param db_uri        적용할 _id가 속한 DB의 URI
     * @param keyword       적용할 검색단어
     */
    public static void checkAndUpdateHistoryKeyword(Context context, Uri db_uri, String keyword) {
        if(TextUtils.isEmpty(keyword) == false) {
            String query_word = keyword;
            // Doubles '#' before escaping the other characters, since '#' is the ESCAPE character.
            // Reversing the order would double the '#' just added. With this order, "a_b" becomes
            // "a#_b" and "50%" becomes "50#%", so '_' and '%' match literally instead of acting as
            // wildcards.
            query_word = query_word.replace("#", "##")
            .replace("\\","#\\").replace("%","#%").replace("_","#_")
            .replace("-", "#-").replace("$","#$").replace("\"", "#\"");

            // SQLite LIKE ignores ASCII case, so "ABC" finds a stored "abc". Only its date is
            // refreshed, and the stored spelling is kept.
            Cursor c = context.getContentResolver().query(db_uri, null, 
                    SearchHistoryColumns.SEARCH_WORD + " LIKE ? ESCAPE '#'", new String[] { query_word }, null);
            // With no sort order the provider returns newest first, so only the most recent match
            // is refreshed. A null cursor falls through to adding a new row.
            if (c != null && c.getCount() >= 1) {
                c.moveToFirst();
                long item_id = c.getLong(c.getColumnIndex(SearchHistoryColumns._ID));
                updateHistoryDate(context, db_uri, item_id);//update date/time
            } else {
                addHistory(context, db_uri, keyword);//add new item
            }
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * 검색기록이 비어있는지 아닌지를 알아옵니다.
     * @param context       검색기록을 확인하기 위한 Context
     * @param db_uri        검색기록이 저장된 DB의 URI
     * @return true         검색기록이 비어있다
     *         false        검색기록이 비어있지 않다
     */
    public static boolean checkHistoryIsEmpty(Context context, Uri db_uri) {
        Cursor cursor = context.getContentResolver().query(db_uri, 
                                                null, null, null, null);
        // A null cursor counts as empty; the cursor is closed on both paths.
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return true;
        } else {
            cursor.close();
            return false;
        }
    }
    
}
