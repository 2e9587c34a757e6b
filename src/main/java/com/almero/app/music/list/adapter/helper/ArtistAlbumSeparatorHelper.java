/*
 * Builds an album-grouped view of a track cursor by putting a header row before each run of
 * consecutive rows that share an album_id. There are two separate outputs. buildInternalList fills
 * an in-memory list of Hashtables while holding the shared lock, and getCursorPosition maps
 * positions in that list back to source-cursor rows. buildNewCursor instead returns an
 * ArrayListCursor with two extra columns. Header rows carry seperator_type -100 and
 * cursor_position -1, while track rows carry 0 and their source index. A header is added only
 * where album_id changes from the previous row, so an unsorted cursor repeats headers for the same
 * album.
 */
package com.almero.app.music.list.adapter.helper;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.almero.app.music.common.ArrayListCursor;
import com.almero.app.music.list.db.CursorUtils;
import com.almero.app.music.utils.MLog;

import java.util.ArrayList;
import java.util.Hashtable;

public class ArtistAlbumSeparatorHelper {
	Context mContext;
	/**
	 * The lock is supplied by the caller. buildInternalList and getCursorPosition synchronize on
	 * it, but the plain getters, clearAll and buildNewCursor do not.
	 */
	Object mCursorLock;
	ArrayList<Hashtable<String,Object>> mInternalList = new ArrayList<Hashtable<String,Object>>();
	
	public ArtistAlbumSeparatorHelper(Context context, Object cursorLock) {
		mContext = context;
		mCursorLock = cursorLock;
	}
	
	/**
	 * Reads every listed column as a String, so numeric columns are stored as text and a null
	 * value is stored as "".
	 */
	public static Hashtable<String, Object> convertCursorToHashtable(final Cursor cursor, final String[] columnNames) {		
		final Hashtable<String, Object> candidate = new Hashtable<String, Object>();
		for(String columnName : columnNames){
			String id = cursor.getString(cursor.getColumnIndex(columnName));
			if(id == null) 
					 id = "";
			candidate.put(columnName, id);
		}
		return candidate;
	}

	public void buildInternalList(Cursor cursor) {
		// Starting at -1 makes the first row always get a header. For album_ids 5, 5, 7 the list
		// becomes header(5), row0, row1, header(7), row2, which is five entries.
		int oldAlbumID = -1;
		String oldArtist = "";
		String currentArtist, currentAlbum;
		int currentAlbumID, currentArtistID;
		Hashtable<String, Object> item;
		
		// The list is cleared before the null check, so a null cursor leaves it empty.
		mInternalList.clear();

		synchronized (mCursorLock) {
			if (cursor != null) {
				MLog.i("buildNewCursor");
				String[] sz1Col = cursor.getColumnNames();
				for (int cnt = 0; cnt < cursor.getCount(); cnt++) {
					
					cursor.moveToPosition(cnt);
					currentAlbum = CursorUtils.getCursorString(cursor, "album");
					currentAlbumID = CursorUtils.getCursorInt(cursor, "album_id");
					currentArtistID = CursorUtils.getCursorInt(cursor, "artist_id");
					
					if (oldAlbumID != currentAlbumID) {
						MLog.i("makeHeader: currentAlbum" + currentAlbum);
						item = new Hashtable<String, Object>();
						oldAlbumID = currentAlbumID;
						// The header takes its album name from the first row of the run.
						oldArtist = currentAlbum;
						
						item.put(MediaStore.Audio.Media.ALBUM, oldArtist);
						item.put("_id", -1);
						item.put("seperator_type", -100);
						item.put("cursor_position", -1);	
						// In header entries the album and artist ids are Integers, while track
						// entries hold these columns as Strings.
						item.put(MediaStore.Audio.Media.ALBUM_ID, currentAlbumID);
						item.put(MediaStore.Audio.Media.ARTIST_ID, currentArtistID);
						
						mInternalList.add(item);
					}

					item = convertCursorToHashtable(cursor, sz1Col);
					item.put("seperator_type", 0);
					item.put("cursor_position", cnt);
					
					mInternalList.add(item);
				}
				MLog.v("build album seperator finish");
			}
		}
	}

	/**
	 * Returns -1 for a negative or out-of-range position and for header entries. With the example
	 * list above, position 3 (a header) gives -1 and position 4 gives 2.
	 */
	public int getCursorPosition(int iInternalPosition) {
		int result = -1;
		
		if(iInternalPosition < 0) {
			return result;
		}

		synchronized (mCursorLock) {
			if (iInternalPosition < mInternalList.size()) {
				Hashtable<String, Object> item = mInternalList.get(iInternalPosition);
				if(item != null) {
					result = (Integer)item.get("cursor_position");
				}
			}
		}
		
		return result;
	}
	
	public ArrayList<Hashtable<String, Object>> getInternalList() {
		return mInternalList;
	}

	public Hashtable<String, Object> getInternalItem(int position) {
		return mInternalList.get(position);
	}

	public int getInternalListSize() {
		return mInternalList.size();
	}
	
	public void clearAll() {
		mInternalList.clear();
	}

	/**
	 * Returns null for a null cursor. Unlike buildInternalList, this method reads the cursor
	 * without taking mCursorLock.
	 */
	public Cursor buildNewCursor(Cursor cursor) {
		int oldAlbumID = -1;
		int currentAlbumID;
		String currentAlbum = "";
		String oldAlbum = "";
		Cursor newCursor = null;

		if (cursor != null) {
			MLog.i("buildNewCursor");

			String[] szOldCol = cursor.getColumnNames();
			// seperator_type and cursor_position are appended after all source columns, and every
			// record below follows this same column order.
			String[] szCol = new String[szOldCol.length + 2];
			System.arraycopy(szOldCol, 0, szCol, 0, szOldCol.length);
			int idx = szOldCol.length + 0;
			szCol[idx] = "seperator_type";
			idx++;
			szCol[idx] = "cursor_position";

			ArrayList<ArrayList<Object>> arColRecord = new ArrayList<ArrayList<Object>>();

			for (int cnt = 0; cnt < cursor.getCount(); cnt++) {
				ArrayList<Object> record = new ArrayList<Object>();
				ArrayList<Object> record1 = new ArrayList<Object>();
				cursor.moveToPosition(cnt);

				currentAlbumID = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
				currentAlbum = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
				MLog.i("buildNewCursor: currentAlbum" + currentAlbum
						+ " oldAlbum:" + oldAlbum);

				if (oldAlbumID != currentAlbumID) {
					oldAlbum = currentAlbum;
					oldAlbumID = currentAlbumID;
					// Apart from album, _id and the two added columns, the header copies its
					// values from the current row, which is the first track of the album.
					// CursorUtils chooses whether each value is read as a long, an int or a
					// String.
					for (int i = 0; i < szCol.length; i++) {
						if (szCol[i].equals(MediaStore.Audio.Media.ALBUM)) {
							record.add(oldAlbum);
						} else if (szCol[i].equals(MediaStore.Audio.Media._ID)) {
							record.add(-1);
						} else if (szCol[i].equals("seperator_type")) {
							record.add(-100);
						} else if (szCol[i].equals("cursor_position")) {
							record.add(-1);
						} else if(CursorUtils.isColumnLong(szCol[i])) {
							record.add(cursor.getLong(cursor.getColumnIndex(szCol[i])));
						} else if(CursorUtils.isColumnInteger(szCol[i])) {
							record.add(cursor.getInt(cursor.getColumnIndex(szCol[i])));
						} else {
							record.add(cursor.getString(cursor.getColumnIndex(szCol[i])));
						}
					}
					arColRecord.add(record);
				}

				// The track row always follows its header, so the output has one row per track
				// plus one row per album run.
				for (int j = 0; j < szCol.length; j++) {
					if (szCol[j].equals("seperator_type")) {
						record1.add(0);
					} else if (szCol[j].equals("cursor_position")) {
						record1.add(cnt);
					} else if(CursorUtils.isColumnInteger(szCol[j])) {
						record1.add(cursor.getInt(cursor.getColumnIndex(szCol[j])));
					} else if(CursorUtils.isColumnLong(szCol[j])) {
						record1.add(cursor.getLong(cursor.getColumnIndex(szCol[j])));
					} else {
						record1.add(cursor.getString(cursor.getColumnIndex(szCol[j])));
					}
				}
				arColRecord.add(record1);
			}
			MLog.v("build album seperator finish");
			ArrayListCursor arrayListCur = new ArrayListCursor(szCol, arColRecord);
			
			return arrayListCur;
		}
		return newCursor;
	}
}
