/*
 * Builds a grouped track list in which each group is a header track followed by the remaining
 * tracks whose normalized title and artist fall within a distance threshold of it, and hands the
 * result to a UI handler as an in-memory cursor. run() loads every track into Hashtable rows. It
 * then repeatedly takes the head row as a header and splits the rest into up to four slices, which
 * SimilaritySortTask instances score in parallel on a shared executor. It waits on a
 * CountDownLatch and removes the matched rows by index. The result is cached in the static
 * mSavedCursor, which later runs return directly until clearSavedCursor() is called.
 */
package com.almero.app.music.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;

import com.almero.app.music.common.ArrayListCursor;
import com.almero.app.music.common.ExecutorServiceAllocHelper;
import com.almero.app.music.db.MusicDBInfo;
import com.almero.app.music.db.MusicDBManager;
import com.almero.app.music.fragments.LibraryBase;
import com.almero.app.music.library.LibraryCategoryInfo;
import com.almero.app.music.library.MusicLibraryCommon;
import com.almero.app.music.library.MusicLibraryUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * mTaskHashMap, mSimilarityResults and mCountDown are instance state reused across the iterations
 * of run(), so one instance serves one run at a time.
 */
public class MusicSimilartySort implements Runnable, MusicLibraryCommon {
    Context mContext;
    public static final Uri SimilarityUri = Uri.parse("content://media/external/similarity");

    /**
     * Lower scores mean closer strings, and a row matches when its score is at most the threshold;
     * the four-argument form adds a separate artist score to the title score.
     */
    static interface SimilaritySortMethod{
        public int similarityMethod(String src, String dest);
        public int similarityMethod(String src, String dest, String srcArtist, String destArtist);
    }
    /**
     * Each compared pair scores 0 or 100, so with both title and artist the total is 0, 100 or
     * 200, and with a threshold below 100 only rows equal on both title and artist match.
     */
    static class SimilaritySortStringCompare implements SimilaritySortMethod {
        public int similarityMethod(String src, String dest){
            return computeSame(src, dest);
         }
        public int similarityMethod(String src, String dest, String srcArtist, String destArtist){
            return computeSame(src, dest) + computeSame(srcArtist, destArtist);
        }
    }

    /**
     * Distance scoring through NativeLevenshteinDistance; run() passes this strategy to every task
     * it creates or refills.
     */
    static class SimilaritySortLevenshteinDistanc implements SimilaritySortMethod {
        public int similarityMethod(String src, String dest){
            return NativeLevenshteinDistance.computeLevenshteinDistance(src, dest);
        }
        public int similarityMethod(String src, String dest, String srcArtist, String destArtist){
            // Title and artist distances are summed, so both draw on one budget; for example, a
            // threshold of 3 with a title distance of 2 leaves room for an artist distance of 1.
            return NativeLevenshteinDistance.computeDistance(src, dest) + NativeLevenshteinDistance.computeDistance(srcArtist, destArtist);
        }
    }
    /**
     * Throws NullPointerException when src is null; a null dest counts as different.
     */
    public static int computeSame(String src, String dest ){
        // src와 dest가 같으면 0, 다르면 100을 리턴한다.
        return (src.equals(dest) ? 0 : 100);
    }
    /**
     * Scores one contiguous slice of the shared row list against the current header and records
     * the indices that match. Instances are kept per slice number and refilled with set() for each
     * header. Each run() ends by counting down the latch the caller waits on.
     */
    static class SimilaritySortTask implements Runnable {
        /**
         * Read only by index here; the caller removes rows only after the latch opens, so the
         * indices stay valid during a pass.
         */
        CopyOnWriteArrayList<Hashtable<String, Object>> mConvertedList;
        /**
         * Shared by all slices of one pass; holds absolute indices into mConvertedList, in
         * whatever order the slices finish.
         */
        CopyOnWriteArrayList<Integer> mSimilarItemID;
        CountDownLatch mCountDown;
        SimilaritySortMethod mSortMethod;
        int mStart;
        int mSize;
        /**
         * Number of rows actually scanned, clamped so the slice never runs past the end of the
         * list.
         */
        int mLoopSize;
        /**
         * Highest score that still counts as similar.
         */
        int mRatio;
        static AtomicInteger mRemoved = new AtomicInteger(0);
        /**
         * The caller's two-element array, holding the normalized header title at [0] and the
         * artist at [1]; it is overwritten for each new header.
         */
        String mCmpTitle[];

        public SimilaritySortTask(String cmpTitle[], CopyOnWriteArrayList<Hashtable<String, Object>> constantList, CopyOnWriteArrayList<Integer> arrSimilarityID, int startLoop, int partCount, int checkRatio,
                SimilaritySortMethod method, CountDownLatch latch){
            mStart = startLoop;
            mSize = partCount;
            // Example: with a list of 150 rows, start 75 and partCount 100, only 75 rows are
            // scanned.
            mLoopSize = Math.min(mSize, constantList.size() - startLoop);
            mRatio = checkRatio;
            mCmpTitle = cmpTitle;
            mConvertedList = constantList;
            mSimilarItemID = arrSimilarityID;
            mSortMethod = method;
            mCountDown = latch;
        }
        /**
         * Repeats the constructor's assignments so a pooled task can serve the next header without
         * a new allocation.
         */
        public synchronized void set(String cmpTitle[], CopyOnWriteArrayList<Hashtable<String, Object>> constantList, CopyOnWriteArrayList<Integer> arrSimilarityID, int startLoop, int partCount, int checkRatio,
                SimilaritySortMethod method, CountDownLatch latch){
            mStart = startLoop;
            mSize = partCount;
            mLoopSize = Math.min(mSize, constantList.size() - startLoop);
            mRatio = checkRatio;
            mCmpTitle = cmpTitle;
            mConvertedList = constantList;
            mSimilarItemID = arrSimilarityID;
            mSortMethod = method;
            mCountDown = latch;
        }
        public void run() {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            // The indices added are positions in the whole shared list, not offsets within the
            // slice.
            for( int i = mStart ; i < mStart + mLoopSize; i++ ){
                String destTitle = (String) mConvertedList.get(i).get("similar_cmp_title");
                String destArtist = (String) mConvertedList.get(i).get("similar_cmp_artist");

                // 타이틀끼리 유사도 검사를 하여 score가 mRatio 이하이면...
                int distance = mSortMethod.similarityMethod(mCmpTitle[0], destTitle,mCmpTitle[1], destArtist);
                if( distance <= mRatio) {
                    mSimilarItemID.add(i);
                }
            }
            // Counted down after the loop, so the caller's await() returns only once every slice
            // has finished scoring.
            mCountDown.countDown();
        }

    }
    /**
     * Tasks keyed by slice number, from 0 to mMaxPart-1, reused across headers and cleared at the
     * end of run().
     */
    ConcurrentHashMap<Integer, SimilaritySortTask> mTaskHashMap = new ConcurrentHashMap<Integer, SimilaritySortTask> ();
    /**
     * Fraction of the header title length allowed as total distance; the constructor sets it to 1
     * minus the requested similarity.
     */
    float mRatio = 0;
    int mEventID = 0;
    LibraryCategoryInfo mListInfo;

    LibraryBase.MainListHandler mHandler;
    static SimilaritySortLevenshteinDistanc mLevenshteinDistance = new SimilaritySortLevenshteinDistanc();

    static SimilaritySortStringCompare mStringCompare = new SimilaritySortStringCompare();
    /**
     * Each additional 200 remaining rows adds a slice, up to mMaxPart slices.
     */
    public static final int mMaxPartItem = 200;
    /**
     * When fewer than mMaxPartItem rows remain but at least this many do, they are still split
     * into two slices.
     */
    public static final int mMinPartItem = mMaxPartItem/2;
    public static final int mMaxPart = 4;

    // SimilaritySortTask result
    CopyOnWriteArrayList<Integer> mSimilarityResults = new CopyOnWriteArrayList<Integer> ();

    /**
     * A new latch is created for each header, sized to that header's slice count.
     */
    CountDownLatch mCountDown = null;
    public static final String TAG = "VMusicSimilarity";
    public static final boolean detailLog = true;
    /**
     * Static cache of the last built cursor, shared by all instances; run() returns a clone of it
     * when it has rows.
     */
    public static ArrayListCursor mSavedCursor = null;

    /**
     * Example: a simlarRatio of 0.75 gives an mRatio of 0.25, which allows a combined distance of
     * 3 for a 12-character header title.
     */
    public MusicSimilartySort(Context context, LibraryBase.MainListHandler handler, LibraryCategoryInfo listInfo , float simlarRatio, int event_id ){
        mContext = context;
        mHandler = handler;
        mListInfo = listInfo;
        mRatio = 1-simlarRatio;
        mEventID = event_id;
    }
    /**
     * Closes and drops the cache, so the next run() rebuilds the list from the database.
     */
    public static void clearSavedCursor(){
        if( mSavedCursor != null )
            mSavedCursor.close();
        mSavedCursor = null;
    }
    /**
     * Removes only the plain space character and lowercases with Korean locale rules; a null str
     * throws NullPointerException.
     */
    public static String removeSpaceAndToLowerCase(String str){
         return str.replaceAll(" ","").toLowerCase(Locale.KOREAN);
    }
    /**
     * Builds a matched-member row: type 0, then the header's id and title, then the item's own
     * columns in ColumnNames order, which matches the column names assembled at the end of run().
     * Integer and long columns are parsed from the stored strings, so they must hold numbers.
     */
    public static ArrayList<Object> addRecord(String[] ColumnNames, Hashtable<String, Object> item,String similar_title , Integer similar_id){
        ArrayList<Object> record = new ArrayList<Object>();
        record.add(0);
        record.add(similar_id);     // similar_id, integer
        record.add(similar_title);        // similar_title, string

        for(String col: ColumnNames){
            if( MusicDBInfo.isColumnInteger(col)){
                record.add(Integer.valueOf((String) item.get(col)));
            }else if( MusicDBInfo.isColumnLong(col)){
                record.add(Long.valueOf((String) item.get(col)));
            }else
                record.add(item.get(col));
        }
        return record;
    }
    /**
     * Replaces the leading type value in place and returns the same list; run() passes 3 for the
     * first unmatched header and 0 for the rest.
     */
    public static ArrayList<Object> addAsETCRecord(ArrayList<Object> headerItem, int type){
        headerItem.remove(0);
        headerItem.add(0,type);
        return headerItem;
    }
    /**
     * Header row: type 1 followed by the same layout as addRecord; with a null item, numeric
     * columns become 0 and the others an empty string.
     */
    public static ArrayList<Object> addHeaderRecord(String[] ColumnNames, Hashtable<String, Object> item, String similar_title, Integer similar_id){
        ArrayList<Object> record = new ArrayList<Object>();
        record.add(1);
        record.add(similar_id);     // similar_id, integer
        record.add(similar_title);        // similar_title, string
        for(String col:ColumnNames){
            if( MusicDBInfo.isColumnInteger(col)){
                record.add(item==null ? Integer.valueOf(0):Integer.valueOf((String) item.get(col)));
            }else if( MusicDBInfo.isColumnLong(col)){
                record.add(item==null ? Long.valueOf(0):Long.valueOf((String) item.get(col)));
            }else
                record.add(item==null ? "":item.get(col));
        }
        return record;
    }
    /**
     * Copies each column as a string and also stores normalized copies of title and artist under
     * similar_cmp_title and similar_cmp_artist for the tasks to compare. Hashtable rejects null
     * values, so a null column value throws NullPointerException.
     */
    public static Hashtable<String, Object> convertCursorToHashtable(Cursor cursor, String[] columnNames) {
        Hashtable<String, Object> item = new Hashtable<String, Object>();
        for (String col : columnNames) {
            if( col.equals("title")){
                item.put("similar_cmp_title", removeSpaceAndToLowerCase(cursor.getString(cursor.getColumnIndex(col))));
            } else if( col.equals("artist")) {
                item.put("similar_cmp_artist", removeSpaceAndToLowerCase(cursor.getString(cursor.getColumnIndex(col))));
            }
            item.put(col, cursor.getString(cursor.getColumnIndex(col)));
        }
        return item;
    }
    public void run() {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        // 1. 타이틀과 아티스트에서 스페이스를 제외시키고 소문자로 바꾼다.
        // 2. L.D 를 구해서 기준값 이하인 항목들을 모은다.

        if( mSavedCursor != null && mSavedCursor.getCount() > 0 ){
            // A cache hit skips the database entirely; the handler receives the object returned by
            // clone() while mSavedCursor stays in the cache.
            Message msg = mHandler.obtainMessage(mEventID, mSavedCursor.clone());
            msg.sendToTarget();
            return;
        }
        MusicLibraryUtils.startExecTime();
        Cursor similaryCursor = null;
        // The whole track list is read up front; if the query yields null, no rows are built and
        // the handler receives a null cursor.
        final Cursor mInitCursor = MusicDBManager.queryTrackList(mContext, 40, 1000, 7, null, -1);

        if ( mInitCursor != null ) {
            String columnNames[];
            // Counts the rows not yet assigned; it drops once per header and once per matched row,
            // and is checked at the end.
            int processCount = mInitCursor.getCount();
            CopyOnWriteArrayList<Hashtable<String, Object>> targetConvertedList = new CopyOnWriteArrayList<Hashtable<String, Object>>();
            Hashtable<String, Object> mainitem;
            
            ArrayList<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>();
            ArrayList<ArrayList<Object>> rows_etc = new ArrayList<ArrayList<Object>>();
            // Holds one header's matches, pushed in descending index order; addAll later appends
            // them to rows in that same push order.
            Stack<ArrayList<Object>> rows_similarity = new Stack<ArrayList<Object>>();
            
            ArrayList<Object> headerRecord;
            String szHeaderTitle, szArtiest, cmpTitle[] = new String[2];
            int similarRatio;

            columnNames = mInitCursor.getColumnNames();            
            for (int i = 0; i < processCount; i++) {
                mInitCursor.moveToPosition(i);
                Hashtable<String,Object> item = convertCursorToHashtable(mInitCursor, columnNames);
                targetConvertedList.add(item);
            }
            // Every row has been copied into a Hashtable by this point, so all later passes work
            // from memory only.
            mInitCursor.close();


            MusicLibraryUtils.endExecTime("#SIMILAR MAKELIST#");

            // SrcCursor에서 가져온 row값은 hashTable로 저장되어 있다.

            mainitem = null;
            Integer szHeaderID_cnv;
            similarRatio = 0;

            // The removal followed by z-- keeps z at 0, so each pass takes the current head of the
            // list as the next header, and the loop ends once the list is empty.
            for (int z = 0; z < targetConvertedList.size(); z++) {
                mainitem = targetConvertedList.remove(z);
                z--;
                processCount--;
                szHeaderID_cnv = Integer.valueOf((String) mainitem.get("_id"));
                szHeaderTitle = ((String) mainitem.get("title"));
                szArtiest = ((String) mainitem.get("artist"));
                cmpTitle[0] = removeSpaceAndToLowerCase(szHeaderTitle);
                cmpTitle[1] = removeSpaceAndToLowerCase(szArtiest);
                
                // The threshold uses the raw title length, spaces included, while distances are
                // computed on normalized strings; the cast truncates, so a 10-character title with
                // an mRatio of 0.25 gives 2.
                similarRatio = (int) ((float) szHeaderTitle.length() * mRatio);
                headerRecord = addHeaderRecord(columnNames, mainitem, szHeaderTitle, szHeaderID_cnv);

                // 남은 항목들 중에서 TITLE이 비슷한 항목을 찾는다.
                // targeting... fill 4thread.
                final int remainCntsSize = targetConvertedList.size();
                // One slice per 200 remaining rows plus one, capped at four; for example, 950 rows
                // give 5, capped to 4, while 150 rows give 1 but are raised to 2 because they
                // reach mMinPartItem.
                int dividePartNumTmp = (remainCntsSize/mMaxPartItem)+1;                   
                int dividePartNum = dividePartNumTmp > mMaxPart ? mMaxPart : dividePartNumTmp;
                if( dividePartNumTmp == 1 && remainCntsSize >= mMinPartItem )
                    dividePartNum = mMaxPart/2;

                // divide remain items by dividePart
                if (dividePartNum > 0) {
                    
                    mCountDown = new CountDownLatch(dividePartNum);     // taskTarget container count
                    // Base slice size: with 950 rows and 4 slices it is 237, and the last slice
                    // takes 239. With no rows left it is 0, and the single task scans nothing but
                    // still counts down.
                    int remainPart = targetConvertedList.size() / dividePartNum;

                    // main loop
                    for( int startNumber = 0; startNumber < dividePartNum; startNumber++ ){

                        // The task stored for this slice number is reused when present.
                        SimilaritySortTask task = mTaskHashMap.get(startNumber);

                        // the last part also takes the items left over by the division
                        int partCount = (startNumber == dividePartNum - 1)
                                ? targetConvertedList.size() - startNumber * remainPart : remainPart;

                        // constant list, start position, loop count start, loop = count
                        if (task == null) {
                            task = new SimilaritySortTask(cmpTitle, targetConvertedList, mSimilarityResults,
                                            startNumber * remainPart, partCount, similarRatio, mLevenshteinDistance, mCountDown);
                            mTaskHashMap.put(startNumber, task);
                        } else {
                            task.set(cmpTitle, targetConvertedList, mSimilarityResults, startNumber * remainPart, partCount, similarRatio, mLevenshteinDistance, mCountDown);
                        }

                        // Tasks read cmpTitle and the shared list concurrently, so neither may
                        // change until the latch opens below.
                        ExecutorServiceAllocHelper.getExecutor().execute(task);
                    }

                    try {
                        //block... waiting finishing task list...
                        mCountDown.await();

                        // remove similarity index records in descending order..
                        rows_similarity.clear();

                        // Copied so that sorting does not touch the shared list; descending order
                        // keeps each remaining index valid, because removing a higher index never
                        // shifts a lower one.
                        ArrayList<Integer> descendingSimilarityResults = new ArrayList<Integer>(mSimilarityResults);
                        Collections.sort(descendingSimilarityResults, new Comparator<Integer> (){
                            @Override
                            public int compare(Integer lhs, Integer rhs){
                                return rhs.intValue() - lhs.intValue(); 
                            }
                        });
                        
                        for ( Integer i : descendingSimilarityResults ) {
                            // Example: with matches at 5 and 40, 40 is removed first and then 5;
                            // removing 5 first would shift the row at 40 down to 39.
                            mainitem = targetConvertedList.remove(i.intValue());
                            processCount--;

                            rows_similarity.push(addRecord(columnNames, mainitem, szHeaderTitle, szHeaderID_cnv)); // rows_similarity 에 저장..
                        }

                        // A header with matches starts a group. A header with none goes to
                        // rows_etc once at least one group exists, and the first such header is
                        // marked 3. A header with no matches that comes before any group is added
                        // to neither list.
                        if( rows_similarity.size() > 0 ){
                            rows.add(headerRecord);
                            rows.addAll(rows_similarity);
                        }else if( rows.size() > 0 ){
                            rows_etc.add(addAsETCRecord(headerRecord, rows_etc.size() == 0 ? 3:0));
                        }

                        rows_similarity.clear();
                        descendingSimilarityResults.clear();
                        // Cleared so the next header's tasks start from an empty result list.
                        mSimilarityResults.clear();
                    } catch ( InterruptedException e ) {
                        e.printStackTrace();
                    }

                }
            }
            
            // Unmatched headers follow all the groups.
            rows.addAll(rows_etc);
            if (rows.size() > 0) {
                String similarFields[] = { "similar_type", "similar_id", "similar_title" };
                // Puts the three similarity columns first so the names line up with the record
                // layout built by addRecord and addHeaderRecord.
                columnNames = addArray(similarFields, columnNames);
                similaryCursor = new ArrayListCursor(columnNames, rows);
                mSavedCursor = ((ArrayListCursor) similaryCursor).clone();
            }

            MLog.e(TAG, "#SIMILAR# remain Cursor:" + processCount);
            // Each row leaves the count either as a header or as a match; any positive remainder
            // aborts the job with an exception.
            if( processCount > 0 ){
                throw new RuntimeException("missed processing item count: " + processCount );
            }

        }
        // Runs even when the query returned null, so the next run starts with fresh tasks.
        mTaskHashMap.clear();
        MusicLibraryUtils.endExecTime("#SIMILAR CONVERT OVER#");
        // Sends the built cursor, or null when nothing was built, under the requested event id.
        mHandler.obtainMessage(mEventID, similaryCursor).sendToTarget();
    }
    @SuppressWarnings("unchecked")
    public static <T> T[] addArray (T[] old, T[] added) {
        int len = old.length + added.length;
        Object[] arr2 = Arrays.copyOf(old, len);
        for (int i = 0; i < added.length; i++) {
            arr2[old.length + i] = added[i];
        }
        return (T[]) arr2;
    }
    @SuppressWarnings("unchecked")
    public static <T> T[] addArray (T[] old, T added) {
        int len = old.length + 1;
        Object[] arr2 = Arrays.copyOf(old, len);
        arr2[old.length] = added;
        return (T[]) arr2;
    }

    
}
