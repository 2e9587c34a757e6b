/*
 * Creates, renames and fills playlists and favorites through Android content-provider URIs, and
 * reports each outcome as an enum code that callers test with isSuccess. The instance methods
 * validate a name before they insert or update a playlist row through the inherited resolver. The
 * checks cover an empty name, more than 30 characters, a duplicate and special characters. The
 * static insert methods query a playlist's current members, skip media IDs already present, number
 * new rows after the last play order and bulk-insert them in chunks. saveReAraangedList deletes a
 * playlist's members and then reuses those insert methods. insertFavorites marks songs by writing
 * a timestamp into the song rating and the queue's rate column.
 */
package com.almero.app.music.list.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.R;
import com.almero.app.music.db.MusicQueueStore;
import com.almero.app.music.db.PanMediaStore;
import com.almero.app.music.list.fragment.IContextServiceWrapper;
import com.almero.app.music.list.module.RefreshQueue;
import com.almero.app.music.list.utility.ListUtil;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * The instance methods use the Context given to the super constructor, and the static methods take
 * a Context on each call. The two static synchronized song-insert methods share the class lock, so
 * calls to either run one at a time.
 */
public class DBInterfacePlaylist extends DBInterfaceCommon implements DefListCommon {

    private static final boolean    mDebug = false;
    /**
     * Return codes of setContentsValue: RET_ADDED when a row was appended, and RET_DUP when the
     * audio ID was already in the table.
     */
    private static final int        RET_ADDED = 0;
    private static final int        RET_DUP   = 1;
    /**
     * Outcome of adding songs to a playlist or to favorites. Enum constants are singletons, so
     * setInsertedCountAndName writes onto the shared constant and returns it for chaining. The
     * count and name stay there until the next call sets them, so read them right after the call
     * that returned the constant.
     */
    public enum PlaylistInsertErrorType {
        ERROR_NONE,
        ERROR_DUPLICATION,
        ERROR_ALL_DUPLICATION,
        ERROR_NONE_TO_ADD,
        ERROR_UNKNOWN,
        ERROR_REARRANGE_FAIL,
        ERROR_ENQUEUE_INVALID_CNTS_TYPE;

        /**
         * Rows actually inserted or updated, as set by the insert methods; it is 0 until something
         * sets it.
         */
        int     mCount;
        String  mPlaylistName;

        PlaylistInsertErrorType() {
        }

        public PlaylistInsertErrorType setInsertedCountAndName(int val, String name) {
            mCount = val;
            mPlaylistName = name;
            return this;
        }

        public int getInsertedCount() {
            return mCount;
        }

        public String getPlaylistName() {
            return mPlaylistName;
        }

        /**
         * ERROR_DUPLICATION counts as success because some songs were added and only the rest were
         * skipped. Every other constant is a failure, including ERROR_REARRANGE_FAIL and
         * ERROR_ENQUEUE_INVALID_CNTS_TYPE, which reach the default branch.
         */
        public boolean isSuccess() {
            switch(this) {
                case ERROR_NONE:
                case ERROR_DUPLICATION:
                    return true;
                case ERROR_ALL_DUPLICATION:
                case ERROR_NONE_TO_ADD:
                case ERROR_UNKNOWN:
                default:
                    return false;
            }
        }

        /**
         * ERROR_REARRANGE_FAIL has no case here and falls to super.toString(), which for an enum
         * also returns the constant name.
         */
        @Override
        public String toString() {
            switch(this) {
            case ERROR_NONE:
                return "ERROR_NONE";
            case ERROR_DUPLICATION:
                return "ERROR_DUPLICATION";
            case ERROR_ALL_DUPLICATION:
                return "ERROR_ALL_DUPLICATION";
            case ERROR_NONE_TO_ADD:
                return "ERROR_NONE_TO_ADD";
            case ERROR_UNKNOWN:
                return "ERROR_UNKNOWN";
            case ERROR_ENQUEUE_INVALID_CNTS_TYPE:
                return "ERROR_ENQUEUE_INVALID_CNTS_TYPE";
            default:
                return super.toString();
            }
        }
    }

    /**
     * Outcome of creating or renaming a playlist. value is a fixed code, 0 for success and
     * negative for each other case. playlistID is attached by setPlaylistID and, like the count in
     * PlaylistInsertErrorType, is shared by every user of the constant.
     */
    public enum PlaylistMakeErrorType {
        ERROR_NONE(0),
        ERROR_DUPLICATION(-1),
        ERROR_TOO_LONG(-2),
        ERROR_NO_NAME(-3),
        ERROR_UNKNOWN(-4),
        ERROR_EMOJI_CHAR(-5);

        private int     value = 0;
        /**
         * Starts at -1 and keeps the last ID set on this constant, so a read without a fresh set
         * returns -1 or an earlier ID.
         */
        private long    playlistID = -1;

        PlaylistMakeErrorType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public PlaylistMakeErrorType setPlaylistID(long val) {
            playlistID = val;
            return this;
        }

        public long getPlaylistID() {
            return playlistID;
        }

        /**
         * ERROR_DUPLICATION counts as success because makePlaylist returns it with the existing
         * playlist's ID, so a caller can use that playlist instead of a new one.
         */
        public boolean isSuccess() {
            switch(this) {
                case ERROR_NONE:
                case ERROR_DUPLICATION:
                    return true;
                case ERROR_TOO_LONG:
                case ERROR_NO_NAME:
                case ERROR_UNKNOWN:
                case ERROR_EMOJI_CHAR:
                default:
                return false;
            }
        }

        @Override
        public String toString() {
            switch(this) {
            case ERROR_NONE:
                return "ERROR_NONE";
            case ERROR_DUPLICATION:
                return "ERROR_DUPLICATION";
            case ERROR_TOO_LONG:
                return "ERROR_TOO_LONG";
            case ERROR_NO_NAME:
                return "ERROR_NO_NAME";
            case ERROR_UNKNOWN:
                return "ERROR_UNKNOWN";
            case ERROR_EMOJI_CHAR:
                return "ERROR_EMOJI_CHAR";
            default:
                return super.toString();
            }
        }
    }
    public DBInterfacePlaylist(Context context) {
        super(context);
    }

    /**
     * Validates a proposed name in the order empty, longer than 30 characters, already used in the
     * category, special characters, and returns the first failure found. The category is used as
     * given and is not narrowed to a playlist category as makePlaylist does.
     */
    public PlaylistMakeErrorType checkPlaylist(CategoryType Category, String playlistName) {
        if(playlistName == null || playlistName.length() == 0) {
            return PlaylistMakeErrorType.ERROR_NO_NAME;
        }

        if(playlistName.length() > 30) {
            return PlaylistMakeErrorType.ERROR_TOO_LONG;
        }

        // A lookup result of 0 or more means the name is already taken in this category.
        int checkedID = getPlaylistID(Category, playlistName);
        if(checkedID >= 0) {
            return PlaylistMakeErrorType.ERROR_DUPLICATION;
        }

        if(checkSpecialCharacter(playlistName)) {
            return PlaylistMakeErrorType.ERROR_EMOJI_CHAR;
        }

        //success
        return PlaylistMakeErrorType.ERROR_NONE.setPlaylistID(checkedID);
    }
    /**
     * Joins the prefix and the index with one space; for example, prefix "Playlist" and index 3
     * give "Playlist 3".
     */
    private static String makePlaylistName(String prefix, int index) {
        String ret = prefix;
        ret += " "; // add space
        ret += index;
        return ret;
    }
    /**
     * Returns the localized default prefix plus the lowest index, counting up from 1, whose name
     * is free. The category is first narrowed to the UBox or the local playlist table, so the
     * names come from the matching list.
     */
    public static String getDefaultPlaylistName(Context context,CategoryType Category){
        if(Category.isUBoxCategory()) {
            Category = CategoryType.CATEGORY_UBOX_PLAYLIST;
        } else {
            Category = CategoryType.CATEGORY_PLAYLIST;
        }
        // Maps each trimmed, non-empty existing name to its ID. A repeated name just overwrites
        // its entry, since only the keys are checked later.
        Hashtable<String, Integer> playlistNameTable = new Hashtable<String, Integer>();
        final Uri uri = DBInterfaceHelper.getUri(Category,null,-1);
        Cursor c = context.getContentResolver().query(uri,null,null,null,null);
        if( c != null && c.getCount() > 0 ){
            for(int p = 0; p < c.getCount(); p++){
                c.moveToPosition(p);
                int playlistID = c.getInt(c.getColumnIndex(PanMediaStore.PlayListWrapper.getColumnPlaylistID(Category)));
                String playlistName = c.getString(c.getColumnIndex(PanMediaStore.PlayListWrapper.getColumnPlaylistName(Category)));
                MLog.d(TAG,"playlistName[" + playlistName + "]");
                if(!TextUtils.isEmpty(playlistName)) {
                    playlistNameTable.put(playlistName.trim(), playlistID);
                }
            }
        }
        if(c != null) {
            c.close();
        }
        String playName;

        // Candidate indexes start at 1.
        int value = 1;
        // The returned name uses this resource prefix, but the free-index test below checks only
        // the four fixed prefixes.
        String prefix = context.getResources().getString(R.string.TitleDefaultPlaylistPrefix);
        final String engPrefix = "Playlist";
        final String korPrefix = "재생 목록";
        final String chPrefix = "播放列表";
        final String twPrefix = "播放?單";

        String tmpName;
        String tmpEngName;
        String tmpKorName;
        String tmpCHName;
        String tmpTWName;

        // pick the first index not used by the default name in any known language
        for (;;) {
            tmpEngName = makePlaylistName(engPrefix, value);
            tmpKorName = makePlaylistName(korPrefix, value);
            tmpCHName = makePlaylistName(chPrefix, value);
            tmpTWName = makePlaylistName(twPrefix, value);

            MLog.d(TAG, "playlistNameEng[" + tmpEngName + "] containKey:" + playlistNameTable.containsKey(tmpEngName) + " playlistNameKor[" + tmpKorName + "] containKey:" + playlistNameTable.containsKey(tmpKorName));

            // Say "Playlist 1" and "Playlist 2" exist and the other prefixes have no clashes. Then
            // values 1 and 2 fail and value 3 returns the resource prefix plus " 3". The loop ends
            // because the table holds a finite number of names.
            if (!playlistNameTable.containsKey(tmpKorName) && !playlistNameTable.containsKey(tmpEngName) && !playlistNameTable.containsKey(tmpCHName) && !playlistNameTable.containsKey(tmpTWName)) {
                tmpName = makePlaylistName(prefix, value);
                 playName = tmpName;
                 return playName;
            }
            value++;
        }
    }
    /**
     * Creates a playlist row in the UBox or the local playlist table after the empty and length
     * checks. If the name is already in use, it returns ERROR_DUPLICATION carrying that playlist's
     * ID instead of creating a second row.
     */
    public PlaylistMakeErrorType makePlaylist(CategoryType Category, String playlistName) {
        if(Category.isUBoxCategory()) {
            Category = CategoryType.CATEGORY_UBOX_PLAYLIST;
        } else {
            Category = CategoryType.CATEGORY_PLAYLIST;
        }

        if(playlistName == null || playlistName.length() == 0) {
            return PlaylistMakeErrorType.ERROR_NO_NAME;
        }

        if(playlistName.length() > 30) {
            return PlaylistMakeErrorType.ERROR_TOO_LONG;
        }

        // Any lookup result other than -1 is treated as an existing playlist with this name.
        long checkedID = getPlaylistID(Category, playlistName);
        if (checkedID != -1) {
            return PlaylistMakeErrorType.ERROR_DUPLICATION.setPlaylistID(checkedID);
        }

        ContentValues values = new ContentValues();
        // Seconds since the epoch, narrowed to int to match the Integer column value.
        int nTime = (int)(System.currentTimeMillis() / 1000);
        values.put(PanMediaStore.PlayListWrapper.getColumnPlaylistName(Category), playlistName);
        values.put(PanMediaStore.PlayListWrapper.getColumnPlaylistDateAdded(Category),Integer.valueOf(nTime));

		MLog.i(TAG, "makePlaylist Category:" + Category + " playlistName:" + playlistName);
        // mResolver comes from the superclass; when it is null, nothing is inserted and the result
        // is ERROR_UNKNOWN.
        final Uri uri = DBInterfaceHelper.getUri(Category, null, -1);
        if (mResolver == null) {
            return PlaylistMakeErrorType.ERROR_UNKNOWN;
        } else {
            mResolver.insert(uri, values);
            mResolver.notifyChange(uri, null);
            // The new ID is found by looking the name up again after the insert, and a negative
            // result becomes ERROR_UNKNOWN. notifyChange lets observers of the playlist table
            // reload.
            checkedID = getPlaylistID(Category, playlistName);
            return !(checkedID < 0 ) ? PlaylistMakeErrorType.ERROR_NONE.setPlaylistID(checkedID)
                    : PlaylistMakeErrorType.ERROR_UNKNOWN;
        }
    }

    // Rename PlayList
    public PlaylistMakeErrorType renamePlayList(CategoryType Category, int targetPlaylistId, String newPlayListName)
    {
        // The checks run in the order null name (throws), longer than 30 characters, special
        // characters, then a name held by a different playlist. Reusing the target's own name
        // passes, so renaming to the same name only refreshes the modified date.
        if(Category.isUBoxCategory()) {
            Category = CategoryType.CATEGORY_UBOX_PLAYLIST;
        } else {
            Category = CategoryType.CATEGORY_PLAYLIST;
        }

        if(newPlayListName == null) {
            throw new IllegalArgumentException( "renamePlayList " + "(newPlayListName == null)");
        }

        if(newPlayListName.length() > 30) {
            return PlaylistMakeErrorType.ERROR_TOO_LONG;
        }

        if(checkSpecialCharacter(newPlayListName)) {
            return PlaylistMakeErrorType.ERROR_EMOJI_CHAR;
        }
       // namedPlaylistID is negative when no playlist has the new name.
       int namedPlaylistID = getPlaylistID(Category, newPlayListName);
       if (namedPlaylistID >= 0 && namedPlaylistID != targetPlaylistId) {
            MLog.w(TAG, "duplication name" + newPlayListName);
            return PlaylistMakeErrorType.ERROR_DUPLICATION;
        } else {
            MLog.d(TAG, "try to rename playlist [" + targetPlaylistId + "] to [" + newPlayListName + "]");

            ContentValues values = new ContentValues(1);
            int nTime = (int)(System.currentTimeMillis() / 1000);
            values.put(PanMediaStore.PlayListWrapper.getColumnPlaylistName(Category), newPlayListName);
            values.put(PanMediaStore.PlayListWrapper.getColumnPlaylistDateModified(Category),Integer.valueOf(nTime));

			    // Only local playlists get a path change. If the stored _data names no existing
			    // file and its extension is not wpl, m3u, pls, m3u8 or mpd in any case, "/" and
			    // the new name are appended to it. For example, _data "/music/lists" with no such
			    // file and the new name "Road" becomes "/music/lists/Road".
			    if(Category == CategoryType.CATEGORY_PLAYLIST) {
                String _data = getPlaylistData(Category,targetPlaylistId);
                // A missing path is treated as empty; an empty path never exists as a file, so it
                // leads to the path "/" plus the new name.
                if(_data == null) _data = "";
                File file = new File(_data);	
				MLog.i(TAG, "RenamePlaylist:_data:" + _data + " isExist:" + file.exists());

                boolean exist = file.exists();
                if(!exist){
                    // With no dot, lastIndexOf returns -1 and the whole path becomes EXT, so a
                    // path without an extension takes the append branch.
                    String EXT = _data.substring(_data.lastIndexOf('.') + 1);

                    if(EXT == null) EXT = "";
					MLog.i(TAG, "RenamePlaylist:EXT:" + EXT);
                    if(!EXT.equalsIgnoreCase("wpl") && !EXT.equalsIgnoreCase("m3u") && !EXT.equalsIgnoreCase("pls") && !EXT.equalsIgnoreCase("M3U8") && !EXT.equalsIgnoreCase("MPD")){
                        String path = _data;
                        path += "/" + values.getAsString(PanMediaStore.PlayListWrapper.getColumnPlaylistName(Category));
						MLog.i(TAG, "RenamePlaylist:new path:" + path);
                        values.put("_data", path);
                    }
                }
            }

            final Uri uri = DBInterfaceHelper.getUri(Category, null, -1);
            if (mResolver == null) {
                return PlaylistMakeErrorType.ERROR_UNKNOWN;
            } else {
                // Only the row whose ID column equals targetPlaylistId is updated. Zero updated
                // rows means no row matched that ID, and the result is ERROR_UNKNOWN.
                int update_count = mResolver.update(uri, values, PanMediaStore.PlayListWrapper.getColumnPlaylistID(Category) + "=" + targetPlaylistId, null);
                mResolver.notifyChange(uri, null);
                MLog.d(TAG, "renamePlayList update_count(" + update_count + ")");

                // The attached ID is the result of the name lookup, not targetPlaylistId. It is
                // the target's own ID when the name is unchanged, and a negative value otherwise.
                PlaylistMakeErrorType result = PlaylistMakeErrorType.ERROR_NONE.setPlaylistID(namedPlaylistID);
                return update_count > 0 ? result : PlaylistMakeErrorType.ERROR_UNKNOWN;
            }
        }
    }

    /**
     * Builds one playlist-member row holding the play order and the media ID, using the column
     * names for the given category. The URI used for the insert decides which playlist the row
     * joins.
     */
    private static ContentValues setPlaylistColumns(CategoryType Category, int nPlayOrder, long nAudioID)
    {
        ContentValues value = new ContentValues();
        value.put(PanMediaStore.PlayListWrapper.getColumnPlaylistMemberPlayOrder(Category),Integer.valueOf(nPlayOrder));
        value.put(PanMediaStore.PlayListWrapper.getColumnPlaylistMemberMediaID(Category),Long.valueOf(nAudioID));

        return value;
    }

    /**
     * Returns the play order stored in the cursor's last row, or 0 for a null or empty cursor, so
     * callers that add 1 start an empty playlist at 1. It reads whichever row is last, so the
     * result follows the cursor's sort order.
     */
    private static int getLastPlayOrder(CategoryType Category, Cursor c){
        int index = 0;

        if(c != null && c.getCount() > 0){
            c.moveToLast();
            index  = CursorUtils.getCursorInt(c, PanMediaStore.PlayListWrapper.getColumnPlaylistMemberPlayOrder(Category));
        }
        MLog.i(TAG, " ==> getLastPlayOrder index[" + index + "]");
        return index;

    }

    /**
     * Appends a member row at play order addedPoint unless the audio ID is already in the table.
     * The table is not updated here, so the same ID passed again later is appended again unless
     * the caller records it.
     */
    public static int setContentsValue(CategoryType Category, int addedPoint, SelectManager.ContentSelectInfo contentsInfo,
            ArrayList<ContentValues> contentValuesList, HashMap<Long, Boolean> baseAuioIDTable) {
        if(contentsInfo == null || contentsInfo.audioID < 0){
            throw new IllegalArgumentException( "Adding Playlist : Not Support AudioID(" + contentsInfo.mCntInfo.szTitle + "). ");
        }
        if(!baseAuioIDTable.containsKey(contentsInfo.audioID)){
            contentValuesList.add(setPlaylistColumns(Category, addedPoint, contentsInfo.audioID));
            return RET_ADDED;
        }
        return RET_DUP;
    }

    /**
     * Callback that SelectManager.makeContentSelectInfoList runs for each expanded selection item;
     * it turns new audio IDs into member rows and tallies the results. Play orders are
     * mBasePosition plus the added count, so duplicates leave no gap. For example, base 6 with
     * items new, duplicate, new gives orders 6 and 7.
     */
    static class MakeSelectListTemplateImp implements SelectManager.MakeSelectListTemplate {
        /**
         * After each process call that does not throw, mAddedCount plus mDuplicationCount equals
         * mTryCount.
         */
        public int mAddedCount;
        public int mDuplicationCount;
        public int mTryCount;

        int mBasePosition;
        CategoryType mCategory;
        ArrayList<ContentValues> mContentValuesList;
        /**
         * Existing member IDs of the target playlist. The table is only read, never filled, so an
         * ID repeated inside the same selection is added each time.
         */
        HashMap<Long, Boolean> mBaseAuioIDTable;

        public MakeSelectListTemplateImp(CategoryType Category, int basePosition,
                ArrayList<ContentValues> contentValuesList, HashMap<Long, Boolean> baseAuioIDTable) {
            mBasePosition = basePosition;
            mCategory = Category;
            mContentValuesList = contentValuesList;
            mBaseAuioIDTable = baseAuioIDTable;
        }

        @Override
        public void process(SelectManager.ContentSelectInfo contentSelectInfo) {
            // An item without a valid audio ID aborts the whole batch with an exception, before
            // any row is inserted.
            if(contentSelectInfo == null ||contentSelectInfo.audioID < 0){
                throw new IllegalArgumentException( "Adding Playlist : Not Support AudioID(" + contentSelectInfo.mCntInfo.szTitle + "). ");
            }
            if(!mBaseAuioIDTable.containsKey(contentSelectInfo.audioID)){
                mContentValuesList.add(setPlaylistColumns(mCategory, mBasePosition + mAddedCount, contentSelectInfo.audioID));
                mAddedCount++;
            }
            else{
                mDuplicationCount++;
            }
            mTryCount++;
        }

    }

    /**
     * Adds the selected songs to local playlist nPlaylistID, skipping songs already in it. The
     * steps run in order: read the current members, build member rows through the template, check
     * that the playlist exists, then bulk-insert. A negative ID throws IllegalArgumentException.
     */
    @SuppressWarnings("resource")
    public static synchronized PlaylistInsertErrorType insertPlaylistSongs(Context context, long nPlaylistID, Collection<SelectManager.SelectInfo> selectedList){
        if(nPlaylistID < 0){
            throw new IllegalArgumentException( "insertPlaylist " + "targetPlaylistID < 0");
        }

        // A null or empty selection returns ERROR_NONE_TO_ADD before any query runs.
        if(selectedList == null || selectedList.size() <= 0) {
            return PlaylistInsertErrorType.ERROR_NONE_TO_ADD;
        }

        String playlistName = getPlaylistName(CategoryType.CATEGORY_PLAYLIST,context, nPlaylistID);
        MLog.i(TAG, "insertPlaylists [" + playlistName + "]" + " count:" + selectedList.size());

        // initialize audio id table
        Cursor baseCursor = queryTrackList(context, CategoryType.CATEGORY_PLAYLIST_SONG
                ,new DBInterfaceHelper.MusicQueryWhereCondition(String.valueOf(nPlaylistID)), -1);

        // New rows continue after the current last play order. A playlist whose last row has order
        // 5 gets 6, 7 and so on, and an empty one starts at 1.
        int baseIndex = getLastPlayOrder(CategoryType.CATEGORY_PLAYLIST,baseCursor) + 1;


        // Holds the media IDs already in the playlist, used to skip duplicates.
        HashMap<Long, Boolean> baseAuioIDTable = new HashMap<Long, Boolean>();
        if(baseCursor != null && baseAuioIDTable != null) {
            long currentAudioID;

            baseAuioIDTable.clear();
            for(int i = 0; i < baseCursor.getCount(); i++ ){
                baseCursor.moveToPosition(i);
                currentAudioID = CursorUtils.getMediaID(CategoryType.CATEGORY_PLAYLIST_SONG, baseCursor);
                baseAuioIDTable.put(Long.valueOf(currentAudioID), true);
            }
        }

        if(baseCursor != null) {
            baseCursor.close();
        }

        if(baseAuioIDTable == null) {
            return PlaylistInsertErrorType.ERROR_UNKNOWN;
        }

        ArrayList<ContentValues> contentValuesList = new ArrayList<ContentValues>();

        final MakeSelectListTemplateImp mMakeSelectListTemplate = new MakeSelectListTemplateImp(CategoryType.CATEGORY_PLAYLIST,
                baseIndex, contentValuesList, baseAuioIDTable);
        // Expands the selection and passes each item to the template, which fills
        // contentValuesList and the counters.
        SelectManager.makeContentSelectInfoList(selectedList, mMakeSelectListTemplate);
        // The table is no longer needed once every item has been checked.
        baseAuioIDTable.clear();
        final int contentValuesListSize = contentValuesList.size();
        if (0 < contentValuesListSize) {
            int addedCount = 0;
            final Uri uri = DBInterfaceHelper.getUri(CategoryType.CATEGORY_PLAYLIST_SONG, String.valueOf(nPlaylistID), -1);

            if (uri == null) {
                return PlaylistInsertErrorType.ERROR_UNKNOWN;
            } else if (context.getContentResolver() == null) {
                return PlaylistInsertErrorType.ERROR_UNKNOWN;
            } else if (context == null) {
                return PlaylistInsertErrorType.ERROR_UNKNOWN;
            } else if (getCountList(context, CategoryType.CATEGORY_PLAYLIST,String.valueOf(nPlaylistID) ,new GetCountOptionParams()) <= 0) {
                return PlaylistInsertErrorType.ERROR_UNKNOWN;
            } else {
                // insert in chunks
                while (2000 < contentValuesList.size()) {
                    // While more than 2000 rows remain, the first 1999 are inserted and then
                    // cleared through the subList view, which removes them from contentValuesList.
                    // For example, 4500 rows go in as 1999, then 1999, then a final 502.
                    List<ContentValues> tmpList = contentValuesList.subList(0, 1999);
                    addedCount += context.getContentResolver()
                            .bulkInsert(uri,
                                    tmpList.toArray(new ContentValues[tmpList.size()]));
                    if (tmpList != null) {
                        tmpList.clear();
                    }
                }
                if (0 < contentValuesList.size()) {
                    addedCount += context.getContentResolver()
                            .bulkInsert(uri,
                                    contentValuesList.toArray(new ContentValues[contentValuesList.size()]));
                }
                MLog.w(TAG, "#### Add Playlist Songs #####");
                MLog.w(TAG, "DB Inserted count: " + addedCount);
                MLog.w(TAG, "contentValuesList count: " + contentValuesListSize);
                MLog.w(TAG, "Except Dup count: " + mMakeSelectListTemplate.mAddedCount);
                MLog.w(TAG, "Dup count: " + mMakeSelectListTemplate.mDuplicationCount);

                if (contentValuesList != null) {
                    contentValuesList.clear();
                }

                // Rows inserted with some skipped gives ERROR_DUPLICATION, and rows inserted with
                // none skipped gives ERROR_NONE; both carry the inserted count and the playlist
                // name. Zero inserted rows gives ERROR_UNKNOWN.
                return addedCount > 0 ? mMakeSelectListTemplate.mDuplicationCount > 0 ? PlaylistInsertErrorType.ERROR_DUPLICATION
                        .setInsertedCountAndName(addedCount, playlistName) : PlaylistInsertErrorType.ERROR_NONE
                        .setInsertedCountAndName(addedCount, playlistName)
                        : PlaylistInsertErrorType.ERROR_UNKNOWN;
            }
        } else { // 0 == contentValuesListSize
            // Each try counts as either added or duplicate, so zero rows here yields
            // ERROR_ALL_DUPLICATION. That includes an expanded selection with no items, because
            // both counters are then 0.
            return mMakeSelectListTemplate.mAddedCount == 0
                            && mMakeSelectListTemplate.mDuplicationCount == mMakeSelectListTemplate.mTryCount ? PlaylistInsertErrorType.ERROR_ALL_DUPLICATION
                            : PlaylistInsertErrorType.ERROR_NONE_TO_ADD;
        }
    }

    /**
     * Follows the same flow as insertPlaylistSongs, but for the UBox playlist tables.
     * inputCategory only has to be a UBox category, because the target tables are fixed below.
     * Unlike the local version, it does not check the playlist's count before inserting.
     */
    @SuppressWarnings("resource")
    public static synchronized PlaylistInsertErrorType insertCloudPlaylistSongs(Context context, CategoryType inputCategory
            , long nPlaylistID, Collection<SelectManager.SelectInfo> selectedList){

        if(nPlaylistID < 0){
            throw new IllegalArgumentException( "insertCloudPlaylistSongs " + "targetPlaylistID < 0");
        }

        // Any non-UBox category throws IllegalArgumentException.
        if(inputCategory.isUBoxCategory() == false) {
            throw new IllegalArgumentException( "insertCloudPlaylistSongs " + "잘못된 category " + inputCategory);

        }

        CategoryType playlistCategory = CategoryType.CATEGORY_UBOX_PLAYLIST;
        CategoryType playlistSongCategory = CategoryType.CATEGORY_UBOX_PLAYLIST_SONG;

        MLog.w(TAG, "insertCloudPlaylistSongs selectedList:" + selectedList);

        if(selectedList == null || selectedList.size() <= 0) {
            return PlaylistInsertErrorType.ERROR_NONE_TO_ADD;
        }

        String playlistName = getPlaylistName(playlistCategory,context, nPlaylistID);
        MLog.i(TAG, "insertCloudPlaylistSongs [" + playlistName + "]" + " count:" + selectedList.size());

        // initialize audio id table
        Cursor baseCursor = queryTrackList(context, playlistSongCategory
                ,new DBInterfaceHelper.MusicQueryWhereCondition(String.valueOf(nPlaylistID)), -1);

        // Play order continues after the last UBox member and starts at 1 for an empty playlist.
        int baseIndex = getLastPlayOrder(playlistCategory,baseCursor) + 1;


        HashMap<Long, Boolean> baseAuioIDTable = new HashMap<Long, Boolean>();
        if(baseCursor != null && baseAuioIDTable != null) {
            long currentAudioID;

            baseAuioIDTable.clear();
            for(int i = 0; i < baseCursor.getCount(); i++ ){
                baseCursor.moveToPosition(i);
                currentAudioID = CursorUtils.getMediaID(playlistSongCategory, baseCursor);
                baseAuioIDTable.put(Long.valueOf(currentAudioID), true);
            }
        }

        if(baseCursor != null) {
            baseCursor.close();
        }

        if(baseAuioIDTable == null) {
            return PlaylistInsertErrorType.ERROR_UNKNOWN;
        }

        ArrayList<ContentValues> contentValuesList = new ArrayList<ContentValues>();

        final MakeSelectListTemplateImp mMakeSelectListTemplate = new MakeSelectListTemplateImp(
                CategoryType.CATEGORY_UBOX_PLAYLIST,
                baseIndex, contentValuesList, baseAuioIDTable);
        SelectManager.makeContentSelectInfoList(selectedList, mMakeSelectListTemplate);
        baseAuioIDTable.clear();
        final int contentValuesListSize = contentValuesList.size();
        if (0 < contentValuesListSize ) {
            int addedCount = 0;
            final Uri uri = DBInterfaceHelper.getUri(playlistSongCategory, String.valueOf(nPlaylistID), -1);

            if (uri == null) {
                return PlaylistInsertErrorType.ERROR_UNKNOWN;
            } else if (context.getContentResolver() == null) {
                return PlaylistInsertErrorType.ERROR_UNKNOWN;
            } else if (context == null) {
                return PlaylistInsertErrorType.ERROR_UNKNOWN;
            } else {
                // insert in chunks
                while (2000 < contentValuesList.size()) {
                    // Uses the same chunking as the local insert: 1999 rows per pass while more
                    // than 2000 remain, then the rest in one call.
                    List<ContentValues> tmpList = contentValuesList.subList(0, 1999);
                    addedCount += context.getContentResolver()
                            .bulkInsert(uri,
                                    tmpList.toArray(new ContentValues[tmpList.size()]));
                    if (tmpList != null) {
                        tmpList.clear();
                    }
                }
                if (0 < contentValuesList.size()) {
                    addedCount += context.getContentResolver()
                            .bulkInsert(uri,
                                    contentValuesList.toArray(new ContentValues[contentValuesList.size()]));
                }
                MLog.w(TAG, "#### Add Cloud Playlist Songs #####");
                MLog.w(TAG, "DB Inserted count: " + addedCount);
                MLog.w(TAG, "contentValuesList count: " + contentValuesListSize);
                MLog.w(TAG, "Except Dup count: " + mMakeSelectListTemplate.mAddedCount);
                MLog.w(TAG, "Dup count: " + mMakeSelectListTemplate.mDuplicationCount);

                if (contentValuesList != null) {
                    contentValuesList.clear();
                }

                // Maps the outcome the same way as insertPlaylistSongs: partial skips, none
                // skipped, or ERROR_UNKNOWN when nothing went in.
                return addedCount > 0 ? mMakeSelectListTemplate.mDuplicationCount > 0 ? PlaylistInsertErrorType.ERROR_DUPLICATION
                        .setInsertedCountAndName(addedCount, playlistName) : PlaylistInsertErrorType.ERROR_NONE
                        .setInsertedCountAndName(addedCount, playlistName)
                        : PlaylistInsertErrorType.ERROR_UNKNOWN;
            }
        } else { // 0 == contentValuesListSize
            // As in the local version, zero built rows always means ERROR_ALL_DUPLICATION.
            return mMakeSelectListTemplate.mAddedCount == 0
                            && mMakeSelectListTemplate.mDuplicationCount == mMakeSelectListTemplate.mTryCount ? PlaylistInsertErrorType.ERROR_ALL_DUPLICATION
                            : PlaylistInsertErrorType.ERROR_NONE_TO_ADD;
        }
    }
    /**
     * Rewrites a playlist in the order of rearrangeCursor by deleting all its members and
     * inserting the cursor's rows again as new members. The work runs under cursorLock, the same
     * lock passed to makeSelectionList, so the cursor is read while the caller's lock is held.
     */
    public static PlaylistInsertErrorType saveReAraangedList(Context context, CategoryType category, long playlistID
            , Cursor rearrangeCursor, final Object cursorLock) {
        synchronized(cursorLock){
            ContentResolver resolver = context.getContentResolver();

            // A null cursor, a missing resolver or an empty cursor fails with ERROR_REARRANGE_FAIL
            // before anything is deleted.
            if(rearrangeCursor == null ) {
                return PlaylistInsertErrorType.ERROR_REARRANGE_FAIL;
            } else if(resolver == null) {
                return PlaylistInsertErrorType.ERROR_REARRANGE_FAIL;
            }

            int cursorCount = rearrangeCursor.getCount();
            if(cursorCount == 0) {
                return PlaylistInsertErrorType.ERROR_REARRANGE_FAIL;
            }
            // delete old playlist first.
            Uri uri = DBInterfaceHelper.getUri(category, String.valueOf(playlistID), -1);
            // Deleting first lets the insert's duplicate check and last-play-order lookup run
            // against the emptied playlist, so every song is taken back and orders restart at 1 in
            // cursor order. If the reinsert fails, the deleted members are not restored here.
            resolver.delete(uri, null, null);

            Collection<SelectManager.SelectInfo> selectedSongList = SelectManager.makeSelectionList(context, category,
                        rearrangeCursor, 0, rearrangeCursor.getCount(), cursorLock);

            // Only CATEGORY_UBOX_PLAYLIST_SONG goes to the cloud insert; every other category goes
            // to the local playlist tables.
            if(category == CategoryType.CATEGORY_UBOX_PLAYLIST_SONG) {
                return insertCloudPlaylistSongs(context, category, playlistID, selectedSongList);
            } else {
                return insertPlaylistSongs(context, playlistID, selectedSongList);
            }
        }
    }

    /**
     * Marks selected songs as favorites by setting their rating, and the queue's rate, to the
     * current time in seconds, so a favorite's rating holds the time it was marked. Songs whose
     * rating is already above 0 are skipped and counted as duplicates.
     */
    public static PlaylistInsertErrorType insertFavorites(final IContextServiceWrapper contextWrapper, final IMusicPlaybackService IService
            , Collection<SelectManager.SelectInfo> selectedList) {
        if(selectedList == null || selectedList.size() <= 0) {
            return PlaylistInsertErrorType.ERROR_NONE_TO_ADD;
        }

        // initialize audio id table
        final HashMap<Long, Boolean> baseAuioIDTable = new HashMap<Long, Boolean>();

        // Current favorites are the songs with rating > 0, and their media IDs fill the skip
        // table.
        Cursor baseCursor = queryTrackList(contextWrapper.getActivity(), CategoryType.CATEGORY_SONG, 
                new DBInterfaceHelper.MusicQueryWhereCondition("", "rating > 0"), -1);

        if(baseCursor != null && baseAuioIDTable != null) {
            long currentAudioID;

            baseAuioIDTable.clear();
            for(int i = 0; i < baseCursor.getCount(); i++ ){
                baseCursor.moveToPosition(i);
                currentAudioID = CursorUtils.getMediaID(CategoryType.CATEGORY_SONG, baseCursor);
                baseAuioIDTable.put(Long.valueOf(currentAudioID), true);
            }
        }

        if(baseCursor != null) {
            baseCursor.close();
        }

        // audio ids to add, split into groups of 500
        final ArrayList<ArrayList<Long>> addingAudioIDsList = new ArrayList<ArrayList<Long>>();
        // IDs skipped because they are already favorites; only their count is used, for the result
        // and the log.
        final ArrayList<Long> duplicatedAudioIDs = new ArrayList<Long>();

        // Each new item goes into group count / 500, so items 0 to 499 fill group 0 and item 500
        // opens group 1. count rises by one per new item, so the index passed to add always equals
        // the list size.
        SelectManager.makeContentSelectInfoList(selectedList,new SelectManager.MakeSelectListTemplate() {
            int count = 0;

            @Override
            public void process(SelectManager.ContentSelectInfo contentSelectInfo) {
                if(!baseAuioIDTable.containsKey(contentSelectInfo.mCntInfo.lAudioID)) {

                    int particalPos  = count/ 500;
                    MLog.d(TAG, "insertFavorites:particalPos:" + particalPos + " count:" + count + " title:" + contentSelectInfo.mCntInfo.szTitle);

                    if(addingAudioIDsList.size() <= particalPos) {
                        addingAudioIDsList.add(particalPos, new ArrayList<Long>());
                    }

                    // An item with audioID 0 or less still takes a slot in count but is not added,
                    // so a group can hold fewer than 500 IDs or none.
                    if(contentSelectInfo.audioID > 0) {
                        addingAudioIDsList.get(particalPos).add(contentSelectInfo.audioID);
                    }
                    count++;
                } else {
                    MLog.d(TAG, "insertFavorites:dup:" + contentSelectInfo.mCntInfo.szTitle);
                    duplicatedAudioIDs.add(contentSelectInfo.audioID);
                }
            }
        });

        int updateCount = 0;
        int queueUpdatecount = 0;
        // One update per group keeps each IN list to at most 500 IDs. For example, IDs 12 and 15
        // build " IN (12,15)". The trailing comma is dropped unless the group is empty, which
        // leaves " IN ()".
        for(ArrayList<Long> mediaIDList : addingAudioIDsList) {
            final StringBuilder whereBuilder = new StringBuilder();
            whereBuilder.append(" IN (");
            for (long mediaID : mediaIDList) {
                whereBuilder.append(mediaID);
                whereBuilder.append(',');
            }
            if(whereBuilder.lastIndexOf("(") != (whereBuilder.length() -1)) {
                whereBuilder.deleteCharAt(whereBuilder.length() - 1);
            }
            whereBuilder.append(')');

            MLog.i(TAG, "insertFavorites:where:" + whereBuilder.toString());

            // One timestamp is written to both tables for the group, so the song rating and the
            // queue rate match.
            long updateTime = ListUtil.getCurrentTimeSec();
            Uri uri = DBInterfaceHelper.getUri(CategoryType.CATEGORY_SONG, null, -1);
            ContentValues contentValues = new ContentValues();
            contentValues.put("rating", Long.valueOf(updateTime));
            updateCount += contextWrapper.getActivity().getContentResolver().update(uri, contentValues, "_id" + whereBuilder.toString(), null);
        
            Uri queueUri = MusicQueueStore.MusicQueue.CONTENT_URI;
            ContentValues queueContentValues = new ContentValues();
            queueContentValues.put("rate", Long.valueOf(updateTime));
            // The queue is matched on its audioID column, not on _id.
            queueUpdatecount += contextWrapper.getActivity().getContentResolver().update(queueUri, queueContentValues, "audioID" + whereBuilder.toString(), null);
        }

        MLog.i(TAG, "insertFavorites:updateCount:" + updateCount + " queueUpdatecount:" + queueUpdatecount + " dupCount:" + duplicatedAudioIDs.size());

        // If no song rows were updated, the result is reported as all duplicates. That includes a
        // selection that yields no new IDs.
        if(updateCount <= 0) {
            return PlaylistInsertErrorType.ERROR_ALL_DUPLICATION;
        }

        // The refresh is posted only when queue rows changed. It goes to the activity's main
        // looper, so it runs on the UI thread after this method returns.
        if(queueUpdatecount > 0) {
            Handler h = new Handler(contextWrapper.getActivity().getMainLooper());
            h.post(new RefreshQueue(contextWrapper));
        }

        // Updated rows with some skipped give ERROR_DUPLICATION, and otherwise ERROR_NONE. Both
        // carry the update count and the favorites label as the name.
        return duplicatedAudioIDs.size() > 0 ? PlaylistInsertErrorType.ERROR_DUPLICATION.setInsertedCountAndName(updateCount, contextWrapper.getActivity().getString(R.string.addtocart_favorite))
                : PlaylistInsertErrorType.ERROR_NONE.setInsertedCountAndName(updateCount, contextWrapper.getActivity().getString(R.string.addtocart_favorite));
    }

    /**
     * Returns the playlist's date_added column as a string. Only when no row matches are the IDs
     * -100, -3 and -4 mapped to fixed shortcut tags; any other miss returns "error".
     */
    public static String getPlaylistAddedTime(Context context,int _playlistID){
        final Uri uri = DBInterfaceHelper.getUri(CategoryType.CATEGORY_PLAYLIST, null, -1);
        Cursor c = context.getContentResolver().query(uri, null, "_id=" + _playlistID, null, null);
        String nRet;
        if((c != null) && (c.getCount() > 0)){
            c.moveToFirst();
            nRet = c.getString(c.getColumnIndex("date_added"));
        }else if(_playlistID == -100){
            nRet = "shortcut_playall";
        }else if(_playlistID == -3){
            nRet = "shortcut_podcasts";
        }else if(_playlistID == -4){
            nRet = "shortcut_recentlyadded";
        }else {
            nRet = "error";
        }
        if(c != null) c.close();
        MLog.d(TAG, "id:"+_playlistID+" getPlaylistAddedTime is "+nRet);
        return nRet;
    }


}
