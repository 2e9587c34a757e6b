/*
 * Groups tracks whose normalized titles and artists nearly match into sections of a new cursor,
 * and caches the result in a static field. call() copies every row into a list of hashtables with
 * comparison keys, then repeatedly takes the first remaining item as a header. It splits the rest
 * into up to mMaxPart slices and starts one SimilaritySortTask thread per slice. The tasks add
 * matching list indices to the shared mSimilarityResults and count down a latch. Once the latch
 * opens, call() removes the matches and emits a header row followed by them; items that match
 * nothing are left out of the output.
 */
package com.almero.app.music.list.module;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.almero.app.music.common.ArrayListCursor;
import com.almero.app.music.list.db.CursorUtils;
import com.almero.app.music.list.db.DBInterfaceCommon;
import com.almero.app.music.list.db.DBInterfaceHelper;
import com.almero.app.music.list.utility.ListUtil;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.NativeLevenshteinDistance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The task objects, the latch and the result list belong to each instance, while the cached cursor
 * is shared by every instance.
 */
public class QuerySimilartySort implements Callable<Cursor> {
	
	public static final String TAG = "VMusicSimilarity";
	
	public static final boolean detailLog = true;
	
	public static final boolean ETC_ENABLE = false;
	
	public static final float SIMILAR_RATIO = 0.8F;
	
	/**
	 * Upper bound on the number of slices, and so on the threads started, for one header
	 * comparison.
	 */
	public static final int mMaxPart = 4;
	
	// While fewer than mMinPartItem items remain, the comparison runs on a single thread.
	public static final int mMinPartItem = 100;
	/**
	 * Each slice covers about this many remaining items: the slice count is remaining/mMaxPartItem
	 * + 1 before the mMaxPart cap.
	 */
	public static final int mMaxPartItem = 200;
		
	/**
	 * When it holds rows, call() returns a clone of it and skips the query and the comparison
	 * until clearSavedCursor() is run.
	 */
	public static ArrayListCursor mSavedCursor = null;
	
	public static final Uri SimilarityUri = Uri.parse("content://media/external/similarity");
	
	/**
	 * Closes the cached cursor before dropping it, so the next call() rebuilds the grouping from
	 * the track list.
	 */
	public static void clearSavedCursor(){
		if(mSavedCursor != null){
			mSavedCursor.close();
		}
		mSavedCursor = null;
	}
	
	/**
	 * Rows to group; when null, call() queries the track list itself and closes that cursor after
	 * reading it.
	 */
	Cursor initCursor = null;

	public QuerySimilartySort(Context context, float simlarRatio, Cursor cursor) {
		super();
		mContext = context;
		// distance to similarity ratio;
		mRatio = 1.0f - simlarRatio;
		initCursor = cursor;
	}

	Context mContext;
	/**
	 * Allowed distance as a fraction of the header title length; for example, a ratio argument of
	 * 0.8 gives about 0.2.
	 */
	float mRatio = 0;
	
	public static String removeSpaceAndToLowerCase(String target)
	{
	    // Only the space character is removed, not tabs or other whitespace; lowercasing uses the
	    // Korean locale, so the result does not depend on the device locale.
	    return target.replaceAll(" ", "").toLowerCase(Locale.KOREAN);
	}
	/**
	 * Builds a type 0 (matched item) row: slot 0 is the type, slot 1 the header's _ID, slot 2 the
	 * header's normalized title, then one value per column in columnNames order, matching the
	 * column array built in call().
	 */
	public static ArrayList<Object> addRecord(String[] ColumnNames, Hashtable<String, Object> item, String similar_title, Long similar_id){
	      final ArrayList<Object> record =  new ArrayList<Object>();
	    record.add(0);
	    record.add(similar_id);
	    record.add(similar_title);
	    for(String col : ColumnNames){
	    	// The casts need a Long or an Integer in the table for these columns, which
	    	// convertCursorToHashtable stores; any other type throws ClassCastException.
	    	if(CursorUtils.isColumnLong(col)){
	    		record.add((Long)item.get(col));
			}else if(CursorUtils.isColumnInteger(col)){
				record.add((Integer)item.get(col));
			}else{
				record.add(item.get(col));
			}
	    }
	    return record;
	}
	
	/**
	 * Replaces the type in slot 0 of an existing row with the given value and returns the same
	 * list, changed in place.
	 */
	public static ArrayList<Object> addAsETCRecord(ArrayList<Object> headerItem, int type){
		headerItem.remove(0);
		headerItem.add(0, type);
		return headerItem;
	}
	/**
	 * Same layout as addRecord but with type 1; a null item yields 0, 0 or empty-string
	 * placeholders, so a header can be built without a source row.
	 */
	public static ArrayList<Object> addHeaderRecord(String[] ColumnNames, Hashtable<String, Object> item, String similar_title, Long similar_id){
		  final ArrayList<Object> record =  new ArrayList<Object>();
	    record.add(1);
	    record.add(similar_id);
	    record.add(similar_title);
	    for(String col : ColumnNames){
	    	if(CursorUtils.isColumnLong(col)){
				record.add(item == null ? 0l : (Long)item.get(col));
			}else if(CursorUtils.isColumnInteger(col)){
				record.add(item == null ? 0 : (Integer)item.get(col));
			}else{
				record.add(item == null ? "" : item.get(col));
			}
	    }
	    return record;
	}
	/**
	 * Reads the cursor's current row, so the caller must position it first. Besides one entry per
	 * column, it stores the space-stripped, lowercased title and artist under similar_cmp_title
	 * and similar_cmp_artist, which the comparison tasks read. Null string values become empty
	 * strings.
	 */
	public static Hashtable<String, Object> convertCursorToHashtable(Cursor cursor, String[] columnNames){
		Hashtable<String, Object> item = new Hashtable<String, Object>();
		for(String col : columnNames){
			if(col.equals(MediaStore.Audio.AudioColumns.TITLE)){
				item.put("similar_cmp_title", ListUtil.verifyStringLength(removeSpaceAndToLowerCase(cursor.getString(cursor.getColumnIndex(col)))));
			}else if (col.equals(MediaStore.Audio.AudioColumns.ARTIST)) {
				item.put("similar_cmp_artist", ListUtil.verifyStringLength(removeSpaceAndToLowerCase(cursor.getString(cursor.getColumnIndex(col)))));
			}
			if(CursorUtils.isColumnLong(col)){
				Long value = cursor.getLong(cursor.getColumnIndex(col));
				item.put(col, value == null ? 0l : value);
			}else if(CursorUtils.isColumnInteger(col)){
				Integer value = cursor.getInt(cursor.getColumnIndex(col));
				item.put(col, value == null ? 0 : value);
			}else{
				String value = cursor.getString(cursor.getColumnIndex(col));
				item.put(col, value == null ? "" : value);
			}
		}
		return item;
	}
	
	@Override
	public Cursor call() throws Exception {
	    // Raises the priority of whatever thread runs this Callable; the comparison threads do the
	    // same in run().
	    Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        int dupCount = 0;
        
        // reuse the saved similarity cursor.
        if(mSavedCursor != null && mSavedCursor.getCount() > 0){
            
            // Returns a clone of the cached cursor without querying; an empty cache falls through
            // and recomputes.
            return mSavedCursor.clone();
        }else{
            Cursor similaryCursor = null;
            //Original Cursor
            Cursor localCursor = null;
            // First request.
            if(initCursor == null){
                // localCursor marks that this method made the query, so it alone closes that
                // cursor afterwards.
                localCursor = DBInterfaceCommon.queryTrackList(mContext, DefListCommon.CategoryType.CATEGORY_SIMILARITY , new DBInterfaceHelper.MusicQueryWhereCondition(true, false, 7, "", ""), -1);
                initCursor = localCursor;
            }
            if(initCursor != null){
                // items not yet processed; must reach 0 at the end.
                int processCount = initCursor.getCount();
                
                CopyOnWriteArrayList<Hashtable<String, Object>> targetConvertedList = new CopyOnWriteArrayList<Hashtable<String, Object>>();
                
                // rearranged item. header + item + item ....
                ArrayList<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>();
                
                // not similarity list
                ArrayList<ArrayList<Object>> rows_not_similarity = new ArrayList<ArrayList<Object>>();
                
                // similarity list
                Stack<ArrayList<Object>> rows_similarity = new Stack<ArrayList<Object>>();
                
                // compared values: [0] header title, [1] header artist.
                String[] cmpTitle = new String[2];

                // Similarity title check thread
                SimilaritySortTask task = null;

                // column names..
                String[] columnNames = initCursor.getColumnNames();
                // Every row is copied into targetConvertedList first, so the cursor is not read
                // again after this loop.
                for(int i = 0; i < processCount; i++){
                    initCursor.moveToPosition(i);
                    Hashtable<String, Object> item = convertCursorToHashtable(initCursor, columnNames);
                    targetConvertedList.add(item);
                }
               // Only the cursor queried here is closed; a cursor passed to the constructor is
               // left to its owner.
               if(localCursor != null){
                    localCursor.close();
                }
                
               Hashtable<String, Object> mainitem = null;
                // Each pass takes index 0 as the header, because k is decremented right after the
                // remove. The loop ends only when every item has become a header or a match.
                for(int k = 0; targetConvertedList.size() > 0; k++){
                    mainitem = targetConvertedList.remove(k);
                    k--;
                    processCount--;
                    // header item info.
                    Long szHeaderID = (Long)mainitem.get(MediaStore.Audio.Media._ID);
                    String szHeaderTitle = (String)mainitem.get("similar_cmp_title");
                    String szArtiest = (String)mainitem.get("similar_cmp_artist");
                    
                    // main title & artist of part.
                    cmpTitle[0] = szHeaderTitle;
                    cmpTitle[1] = szArtiest;
                    
                    // similarity max distance.
                    int similar_ratio = (int)(szHeaderTitle.length() * mRatio);
                    
                    // header item, added only when similar items are found.
                    ArrayList<Object> headerRecord = addHeaderRecord(columnNames, mainitem, szHeaderTitle, szHeaderID);
                    
                    int remainCntsSize = targetConvertedList.size();
                    // one part per mMaxPartItem remaining items, at most mMaxPart parts.
                    int dividePartNumTmp = remainCntsSize/mMaxPartItem + 1;
                    // Slice count examples: 50 remaining gives 1 slice; 150 gives 0+1 = 1, raised
                    // to 2 below because it is at least mMinPartItem; 450 gives 3; 1000 gives 6,
                    // capped to 4.
                    int dividePartNum = (dividePartNumTmp > mMaxPart ? mMaxPart : dividePartNumTmp);
                    if(dividePartNumTmp == 1 && remainCntsSize >= mMinPartItem){
                        dividePartNum = 2;
                    }
                    if(dividePartNum > 0){
                        // the remaining items are split into parts, one thread per part.
                        mCountDown = new CountDownLatch(dividePartNum);
                        
                        // Integer division: for example, 451 items in 3 slices gives size 150,
                        // slices start at 0, 150 and 300, and the last slice takes 151.
                        int size = targetConvertedList.size()/dividePartNum;
                        for(int i = 0; i < dividePartNum; i++){
                            // the last part also takes the remainder of the division.
                            int partSize = (i == dividePartNum - 1) ? targetConvertedList.size() - i*size : size;
                            // Tasks are kept per slice index and reused on later passes. The
                            // previous pass's await has already returned, so no earlier thread
                            // still reads the fields that set() overwrites.
                            task = mTaskHashMap.get(i);
                            if(task == null){
                                // All slices share cmpTitle, the list and mSimilarityResults; the
                                // list is not changed while they read it, since removals happen
                                // only after the latch opens.
                                task = new SimilaritySortTask(cmpTitle, targetConvertedList, mSimilarityResults, i*size, partSize, similar_ratio, mLevenshteinDistance, mCountDown);
                                mTaskHashMap.put(i, task);
                            }else{
                                // task recycling.
                                task.set(cmpTitle, targetConvertedList, mSimilarityResults, i*size, partSize, similar_ratio, mLevenshteinDistance, mCountDown);
                            }
                            new Thread(task, "Similarity Sort Process Thread #" + i).start();
                        }
                        try{
                            // Blocks until every slice has counted down; a new latch is made each
                            // pass because a CountDownLatch cannot be reset.
                            mCountDown.await();
                            rows_similarity.clear();
                            // descending order, so removing by index keeps the other indices valid.
                            ArrayList<Integer> descendingSimilarityResults = new ArrayList<Integer>(mSimilarityResults);
                            Collections.sort(descendingSimilarityResults, new Comparator<Integer>(){
                                @Override
                                public int compare(Integer lhs, Integer rhs) {
                                    return rhs.intValue() - lhs.intValue();
                                }
                            });
                            
                            // similarity item remove.
                            for(Integer indice : descendingSimilarityResults){
                                Hashtable<String, Object> item = targetConvertedList.remove(indice.intValue());
                                processCount--;
                                // Each match is labeled with the header's _ID and normalized
                                // title, which is what ties the rows of one group together.
                                rows_similarity.push(addRecord(columnNames, item, szHeaderTitle, szHeaderID));
                            }
                            // A header with no matches is dropped; its item was already removed at
                            // the top of the pass, so it never appears in the output.
                            if(rows_similarity.size() > 0){
                                dupCount += rows_similarity.size() + 1; //+1 head;
                                
                                rows.add(headerRecord);
                                // addAll walks the stack in push order, so a group's matches
                                // follow its header from the highest to the lowest list index.
                                rows.addAll(rows_similarity);
                            }
                            rows_similarity.clear();
                            descendingSimilarityResults.clear();
                            // The shared result list must be empty before the next pass, or old
                            // indices would be removed again.
                            mSimilarityResults.clear();
                        }catch(InterruptedException e){
                            e.printStackTrace();
                        }
                    }
                }

                // With no groups, similaryCursor stays null, nothing is cached, and the next call
                // recomputes.
                if(rows.size() > 0){
                    // These names cover the three leading slots that addRecord and addHeaderRecord
                    // write, so the column array lines up with each row.
                    String[] tColums = new String[]{"similar_type","similar_id","similar_title"};
                    String[] dCols = addArray(tColums, columnNames);
                    similaryCursor = new ArrayListCursor(dCols, rows);
                    mSavedCursor = ((ArrayListCursor)similaryCursor).clone();
                }
                // processCount drops by one for each header and one for each match; any remainder
                // means an item was neither, and the call throws instead of returning.
                if(processCount > 0){
                    throw new RuntimeException("missed processing item count: " + processCount);
                }
            }
            // The tasks are dropped, so a later call on this instance creates new ones.
            mTaskHashMap.clear();
            return similaryCursor;
        }
    
	}
	
	/**
	 * Returns a new array one element longer than source, with arg last; source itself is not
	 * modified.
	 */
	public static <T> T[] addArray(T[] source, T arg){
        final int orglength = source.length;
        final int newsize = orglength + 1;
        T[] resultArray = Arrays.copyOf(source, newsize);
        resultArray[orglength] = arg;
        return resultArray;
    }

    /**
     * Concatenates: copyOf keeps the runtime element type of first, then the elements of second
     * are copied after it.
     */
    public static <T> T[] addArray(T[] first, T[] second) {
        final int firstlen = first.length;
        final int secondlen = second.length;
        final int totalsize = firstlen+secondlen;
        T[] resultArray = Arrays.copyOf(first, totalsize);
        
        for(int i = 0;i < secondlen; i++){
            resultArray[firstlen + i] = second[i];
        }
        return resultArray;
    }
    
    /**
     * All-or-nothing comparison: 0 for equal strings and 100 otherwise, so it can group only exact
     * matches.
     */
    public static int computeSame(String src, String dest){
        
    	if(src.equals(dest)){
    		return 0;
    	}
        return 100;
    }
    
	/**
	 * Returns a distance; a row matches when the distance is at most the task's threshold, so a
	 * smaller value means more alike.
	 */
	static interface SimilaritySortMethod{
		int similarityMethod(String src, String dest);
		int similarityMethod(String src, String dest ,String srcArtist, String destArtist);

	}
	static class SimilaritySortLevenshteinDistanc implements SimilaritySortMethod{

		@Override
		public int similarityMethod(String src, String dest) {
			return NativeLevenshteinDistance.computeLevenshteinDistance(src, dest);
		}

		@Override
		public int similarityMethod(String src, String dest, String srcArtist, String destArtist) {
			// Adds the library distance between the titles to that between the artists, so both
			// fields draw on one shared budget.
			return NativeLevenshteinDistance.computeDistance(src, dest) + NativeLevenshteinDistance.computeDistance(srcArtist, destArtist);
		}
		
	}
	static class SimilaritySortStringCompare implements SimilaritySortMethod{

		@Override
		public int similarityMethod(String src, String dest) {
			return computeSame(src, dest);
		}

		@Override
		public int similarityMethod(String src, String dest, String srcArtist,
				String destArtist) {
			// Each differing field adds 100, so any difference exceeds any threshold below 100.
			return computeSame(src, dest) + computeSame(srcArtist, destArtist);
		}
		
	}
    static SimilaritySortLevenshteinDistanc mLevenshteinDistance = new SimilaritySortLevenshteinDistanc();
    static SimilaritySortStringCompare mStringCompare = new SimilaritySortStringCompare();
	
    /**
     * Replaced on each pass in call(); the same latch is handed to every slice of that pass.
     */
    CountDownLatch mCountDown = null;  
    
	/**
	 * Scans one slice of the shared list against the current header and records the indices that
	 * match; each run counts the latch down once, which is what releases call().
	 */
	static class SimilaritySortTask implements Runnable{
		static AtomicInteger mRemoved = new AtomicInteger(0);
	    String[] mCmpTitle;
		int mStart;
		int mSize;
		int mLoopSize;
		int mRatio;
		CountDownLatch mCountDown;
		CopyOnWriteArrayList<Hashtable<String, Object>> mConvertedList;
		CopyOnWriteArrayList<Integer> mSimilarItemID;
		SimilaritySortMethod mSortMethod;
		public SimilaritySortTask(String[] cmpTitle,
									CopyOnWriteArrayList<Hashtable<String, Object>> convertedList,
									CopyOnWriteArrayList<Integer> removeID, 
									int startPosition, 
									int size, 
									int checkRatio,
									SimilaritySortMethod method,
									CountDownLatch latch){
			mStart = startPosition;
			mSize = size;
			// the part must not run past the end of the list.
			mLoopSize = Math.min(mSize, convertedList.size() - startPosition);
			mRatio = checkRatio;
			mCmpTitle = cmpTitle;
			mConvertedList = convertedList;
			mSimilarItemID = removeID;
			mSortMethod = method;
			mCountDown = latch;
		}
		/**
		 * Points a reused task at the next pass, filling the same fields as the constructor.
		 */
		synchronized public void set(String[] cmpTitle,
								CopyOnWriteArrayList<Hashtable<String, Object>> convertedList,
								CopyOnWriteArrayList<Integer> removeID, 
                                int startPosition, 
								int size, 
								int checkRatio,
								SimilaritySortMethod method,
								CountDownLatch latch){
			mStart = startPosition;
			mSize = size;
			// Same clamp as in the constructor: a start near the end of the list shrinks the loop
			// count.
			mLoopSize = Math.min(mSize, convertedList.size() - startPosition);
			mRatio = checkRatio;
			mCmpTitle = cmpTitle;
			mConvertedList = convertedList;
			mSimilarItemID = removeID;
			mSortMethod = method;
	        mCountDown = latch;
		}
		@Override
		public void run() {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			// The recorded indices are positions in the shared list as it stands during this pass,
			// and call() removes items at those positions.
			for(int i = mStart; i < (mStart + mLoopSize); i++){
                String destTitle = (String)mConvertedList.get(i).get("similar_cmp_title");
                String destArtist = (String)mConvertedList.get(i).get("similar_cmp_artist");
                // similar track list.
                int distance = mSortMethod.similarityMethod(mCmpTitle[0], destTitle, mCmpTitle[1], destArtist);
                // mRatio holds call()'s similar_ratio: with mRatio near 0.2, a 12-character header
                // title gives (int)(12*0.2) = 2, so a row matches when the title distance plus the
                // artist distance is at most 2.
                if(distance <= mRatio){
                    mSimilarItemID.add(i);
                }
            }
            mCountDown.countDown();
		}
	}
	

	

	/**
	 * Filled by all slice threads at once; CopyOnWriteArrayList lets them add at the same time.
	 * The order across slices is not fixed, which is why call() sorts it.
	 */
	CopyOnWriteArrayList<Integer> mSimilarityResults = new CopyOnWriteArrayList<Integer>();
	/**
	 * Keyed by slice index, from 0 up to mMaxPart - 1.
	 */
	ConcurrentHashMap<Integer, SimilaritySortTask> mTaskHashMap = new ConcurrentHashMap<Integer, SimilaritySortTask>();

}
