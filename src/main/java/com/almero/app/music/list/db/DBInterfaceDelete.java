/*
 * Removes music library content through Android content providers and the file system: songs and
 * their files, favorite ratings, now-playing queue entries, empty genres and playlist-type groups.
 * deleteSongs is the main entry point. It sends favorites and now-playing selections to their own
 * handlers, buckets the other selections by group ID and splits each bucket into chunks of at most
 * 500. Each chunk goes to deleteSongsPartial, which builds an "ID IN (...)" clause, deletes the
 * rows and then deletes the backing files. Groups left empty go through deleteGroupOnly. Removed
 * song IDs are collected in one list and handed to a RemoveQueue thread, and change notifications
 * are posted through mHandler or a main-looper Handler.
 */
package com.almero.app.music.list.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.almero.app.music.albumart.AlbumArtCache;
import com.almero.app.music.db.MusicDBStore;
import com.almero.app.music.db.MusicQueueStore;
import com.almero.app.music.list.fragment.IContextServiceWrapper;
import com.almero.app.music.list.module.QuerySimilartySort;
import com.almero.app.music.list.module.RefreshQueue;
import com.almero.app.music.list.module.RemoveQueue;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class DBInterfaceDelete extends DBInterfaceCommon {

    public DBInterfaceDelete(Context context) {
        super(context);
    }

    /**
     * Deletes a directory tree depth-first. Each child file or subdirectory is removed before
     * myDir itself, because File.delete fails on a directory that still has entries. When
     * listFiles returns null, nothing is deleted, not even myDir, and only a log line is written.
     * A failed child delete is logged, and the loop goes on with the next entry.
     */
    private void DeleteDirectory( File myDir ){
        if(myDir.exists()){
            File files[] = myDir.listFiles();
            if(files == null) {
                MLog.i("DBInterfaceCommon", "deleteFiles | Abnormal case | listFiles NULL");
            }
            else {
                String filename;

                for(int cnt=0; cnt<files.length; cnt++) {
                    if (files[cnt].isDirectory()) {
                        DeleteDirectory(files[cnt]);
                    } else {
                        filename = files[cnt].getName();

                        // ".odf" files also go through deleteDRM_RO before the file is removed. A
                        // false result only logs an error and does not stop the file delete below.
                        if( filename.endsWith(".odf") && !deleteDRM_RO(filename)) {
                            MLog.e("DBInterfaceCommon", "deleteFiles | DRM RO Files | FAIL OR MP3");
                        }

                        MLog.i("DBInterfaceCommon", "DeleteDirectory | item delete | success [" + filename + "]");
                        if (!files[cnt].delete()) {
                            MLog.e("DBInterfaceCommon", "DeleteDirectory | item delete | <" + myDir.getPath() + "> Fail");
                        }
                    }
                }
                if (!myDir.delete() ) {
                    MLog.e("DBInterfaceCommon", "DeleteDirectory | item delete | <" + myDir.getPath() + "> Fail");
                }
            }
        }
    }

    private boolean deleteDRM_RO(String szPath) {
        return false;
    }

    /**
     * Returns false only when a plain file cannot be deleted, for example a path that no longer
     * exists. A directory path is handed to DeleteDirectory, and then true is returned whatever
     * that recursion managed to remove.
     */
    private boolean deletefile(String szPath) {
        boolean bRtn = true;

        File fDestDir = new File(szPath);
        if (fDestDir.isDirectory()) {
            DeleteDirectory(fDestDir);
        } else {
            if (fDestDir.delete()) {
                if (szPath.endsWith(".odf") && !deleteDRM_RO(szPath)) {
                    MLog.e("DBInterfaceCommon", "delete DRM RO File Fail or Not Exist.");
                }
                MLog.i("DBInterfaceCommon", "deleteFiles | item | success [" + szPath + "]");

            } else {
                MLog.e("DBInterfaceCommon", "deleteFiles | item | fail [" + szPath + "]");
                bRtn = false;
            }
        }
        return bRtn;
    }

    /**
     * Finds genres with no music members and deletes them in one provider call, returning the
     * provider's delete count. genreCursor is only read, under cursorLock, so other users of the
     * same cursor must take that lock too. The method is static synchronized, so it locks on the
     * class object, not on an instance.
     */
    public synchronized static int deleteEmptyGenres(Context context, Cursor genreCursor, Object cursorLock) {
        int deleteCount = 0;
        Uri membersUri = Uri.parse(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI.toString() + "/all/members");
        // The closing and reopening parentheses turn the selection into "is_music=1) GROUP BY
        // (genre_id" once the provider wraps it in its own parentheses. The query then returns one
        // row per genre that has at least one music member.
        String selection = "is_music=1" +  ") GROUP BY (genre_id";
        String[] projection = new String[] { "genre_id" };
        if (context == null) return deleteCount;
        Cursor membersCursor = context.getContentResolver().query(membersUri, projection, selection, null, null);

        // The values are unused. The map works as a set of genre IDs that still have members.
        HashMap<Integer,Boolean> genreIDTable = new HashMap<Integer,Boolean> ();
        for (int i = 0 ; (membersCursor != null) && (i < membersCursor.getCount()); i ++ ) {
            membersCursor.moveToPosition( i ) ;
            final int genreID = CursorUtils.getCursorInt(membersCursor, "genre_id");
            genreIDTable.put(genreID, true);
        }

        if (membersCursor != null) {
            membersCursor.close();
        }

        // Genres in genreCursor whose _ID is missing from genreIDTable are the ones to delete. For
        // example, cursor IDs 2, 5 and 9 against member IDs {2, 9} give removingGenres = [5].
        ArrayList<Integer> removingGenres = new ArrayList<Integer>();
        synchronized (cursorLock) {
            for (int i = 0; (genreCursor != null) && (i < genreCursor.getCount()); i++) {
                genreCursor.moveToPosition(i);
                int genreID = CursorUtils.getCursorInt(genreCursor, MediaStore.Audio.Genres._ID);
                if (!genreIDTable.containsKey(genreID)) {
                    MLog.w("DBInterfaceCommon", "ID:" + CursorUtils.getCursorInt(genreCursor, MediaStore.Audio.Genres._ID)
                            + " NAME:" + CursorUtils.getCursorString(genreCursor, MediaStore.Audio.Genres.NAME));
                    removingGenres.add(genreID);
                }
            }
        }

        if (genreIDTable != null) {
            genreIDTable.clear();
        }

        if ((removingGenres != null) && (removingGenres.size() > 0)) {
            MLog.w("DBInterfaceCommon", "*********************** Removing Genres **");
            StringBuilder where = new StringBuilder();
            where.append(MediaStore.Audio.Genres._ID);
            where.append(" IN (");
            for (int id : removingGenres) {
                // Non-positive IDs are skipped. If every collected ID is skipped, the clause stays
                // "_id IN ()", because the comma trim below only runs when something follows "(".
                if (id > 0) {
                    where.append(id);
                    where.append(',');
                }                
            }
            // A trailing comma exists only when at least one ID was written. For example, "_id IN
            // (3,7," becomes "_id IN (3,7" here and "_id IN (3,7)" after the closing parenthesis.
            if (where.lastIndexOf("(") != (where.length() - 1)) {    // check item exist
                // remove last comma
                where.deleteCharAt(where.length()-1);
            }
            where.append(')');
            
            deleteCount = context.getContentResolver().delete(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, where.toString(), null);
            removingGenres.clear();
            MLog.w("DBInterfaceCommon", "deleteCount:" + deleteCount);
            MLog.w("DBInterfaceCommon", "******************************************");
        }

        return deleteCount;
    }

    /**
     * Deletes one song by ID. The track row is queried, wrapped as a single selection and passed
     * to deleteSongsPartial. If no row matches, the selection list is empty and 0 is returned
     * without any delete. The cursor is closed in finally whether or not wrapping succeeds.
     */
    public synchronized int deleteSong(IContextServiceWrapper contextWrapper, long audioID) {
        int delCount = 0;
        ArrayList<SelectManager.ContentSelectInfo> selectInfoList = new ArrayList<SelectManager.ContentSelectInfo>();
        Cursor c = queryTrackList(mContext, DefListCommon.CategoryType.CATEGORY_SONG, 
                new DBInterfaceHelper.MusicQueryWhereCondition(String.valueOf(audioID)), -1);

        try {
            if (c != null && c.moveToFirst()) {
                selectInfoList.add(new SelectManager.ContentSelectInfo(DefListCommon.CategoryType.CATEGORY_SONG, "", c));
            }
        }
        finally {
            if (c != null) {
                c.close();
            }
        }

        ArrayList<Long> removeQueueArrayList = new ArrayList<Long>();
        delCount = deleteSongsPartial(DefListCommon.CategoryType.CATEGORY_SONG, "", selectInfoList, removeQueueArrayList);
        // Queue removal runs on a new thread, so this method returns before the now-playing queue
        // has been updated.
        if (removeQueueArrayList.size() > 0) {
            new Thread(new RemoveQueue(contextWrapper, DefListCommon.CategoryType.CATEGORY_SONG, removeQueueArrayList), "removeQueue:" + DefListCommon.CategoryType.CATEGORY_SONG).start();
        }
        return delCount;
    } 

    /**
     * Clears favorites by setting "rating" to 0 on the song rows and "rate" to 0 on the matching
     * music queue rows, working in batches of 500. The result is the number of song rows updated.
     * Queue row counts only decide whether a RefreshQueue runs on the main looper.
     */
    public static int deleteFavorites(IContextServiceWrapper contextWrapper, Collection<SelectManager.SelectInfo> selectedList ) {
        // Split the selection into lists of at most 500 IDs
        final ArrayList<ArrayList<Long>> selectedAudioLists = new ArrayList<ArrayList<Long>> ();
        SelectManager.makeContentSelectInfoList(selectedList,
                new SelectManager.MakeSelectListTemplate() {
                    int count = 0;
                    @Override
                    public void process(SelectManager.ContentSelectInfo contentSelectInfo) {
                        // The batch index comes from the running count of processed entries, so
                        // entries 0 to 499 go to list 0 and entry 500 opens list 1. The count also
                        // rises for entries with audioID <= 0, which are not added, so a batch can
                        // hold fewer than 500 IDs.
                        int particalPos = count / 500 ;
                        if (selectedAudioLists.size() <= particalPos) {
                            MLog.i("DBInterfaceCommon", "deleteFavorites:lists");
                            selectedAudioLists.add(new ArrayList<Long>());
                        }
                        MLog.i("DBInterfaceCommon", "deleteFavorites:particalPos:" + particalPos + " count:" + count );
                        if (contentSelectInfo.audioID > 0) {
                            selectedAudioLists.get(particalPos).add(contentSelectInfo.audioID);
                        }
                        count++;
                    }
                });

        int updateCount = 0;
        int queueUpdatecount = 0;
        for (ArrayList<Long> mediaIDList : selectedAudioLists) {
            // The clause begins with " IN (" and has no column name. Each update call below puts
            // its own column in front of it: _ID for songs and audioID for the queue.
            StringBuilder where = new StringBuilder();
            where.append(" IN (");
            for (long mediaID : mediaIDList) {
                where.append(mediaID);
                where.append(',');            
            }
            if (where.lastIndexOf("(") != (where.length() - 1)) {    // check item exist
                // remove last comma
                where.deleteCharAt(where.length()-1);
            }
            where.append(')');

            MLog.i("DBInterfaceCommon", "deleteFavorites:" + where.toString());

            Uri uri = DBInterfaceHelper.getUri(DefListCommon.CategoryType.CATEGORY_SONG, null, -1);
            ContentValues favoritesContentValues = new ContentValues();
            favoritesContentValues.put("rating", Integer.valueOf(0));
            updateCount += contextWrapper.getActivity().getContentResolver().update(uri, 
                    favoritesContentValues, MediaStore.Audio.Media._ID + where.toString(), null);

            Uri queueUri = MusicQueueStore.MusicQueue.CONTENT_URI;
            ContentValues queueContentValues = new ContentValues();
            queueContentValues.put("rate", Integer.valueOf(0));
            queueUpdatecount += contextWrapper.getActivity().getContentResolver().update(queueUri, 
                    queueContentValues, "audioID" + where.toString(), null);
            MLog.i("DBInterfaceCommon", "deleteFavorites:updateCount:" + updateCount );
        }

        // RefreshQueue is posted only when at least one queue row changed, and it runs on the
        // activity's main looper.
        if (queueUpdatecount > 0) {
            Handler h = new Handler(contextWrapper.getActivity().getMainLooper());
            h.post(new RefreshQueue(contextWrapper));
        }
        return updateCount;
    }

    /**
     * Deletes one chunk of selected songs and returns the provider's delete count. For playlist
     * and UBOX playlist categories only the membership rows are removed, and groupID must be
     * non-empty or a RuntimeException is thrown. For every other category, the song rows are
     * deleted, their IDs are appended to removeQueueArrayList (owned by the caller) and their
     * files are removed from storage. An empty selection list or null mContext returns 0 and
     * performs no delete.
     */
    public synchronized int deleteSongsPartial(DefListCommon.CategoryType category, String groupID, 
            Collection<SelectManager.ContentSelectInfo> selectedList, ArrayList<Long> removeQueueArrayList) {
        int deleteCount = 0;
        StringBuilder where = new StringBuilder();
        ArrayList<String> mDeleteFileArrayList = new ArrayList<String>();
        ArrayList<Long> mQueueUpdateList = new ArrayList<Long>();
        MLog.i("DBInterfaceCommon", "deleteSongsPartial  categoryType:" + category + " listID:" + groupID + " selectedList:" + selectedList.size());
        if (mContext != null && selectedList != null && selectedList.size() > 0) {
            // The ID column depends on where the IDs live: playlist member rows use "audio_id",
            // UBOX playlist rows use "map_file_id", and all other categories use the media _ID.
            if (category.equals(DefListCommon.CategoryType.CATEGORY_PLAYLIST_SONG)) {
                where.append("audio_id");
            } else if (category.equals(DefListCommon.CategoryType.CATEGORY_UBOX_PLAYLIST_SONG)) {
                where.append("map_file_id");
            } else {
                where.append(MediaStore.Audio.Media._ID);
            }
            where.append(" IN (");
            for (SelectManager.ContentSelectInfo selectInfo : selectedList) {
                if (selectInfo.audioID > 0) {
                    where.append(selectInfo.audioID);
                    where.append(',');
                    // Only categories that remove the song itself collect queue IDs and file
                    // paths. Playlist categories leave both files and the queue untouched.
                    if (!category.equals(DefListCommon.CategoryType.CATEGORY_PLAYLIST_SONG)
                            && !category.equals(DefListCommon.CategoryType.CATEGORY_UBOX_PLAYLIST_SONG)) {
                        removeQueueArrayList.add(selectInfo.audioID);
                        mDeleteFileArrayList.add(selectInfo.mCntInfo.szData);
                        MLog.v("DBInterfaceCommon", "add deleting file [" + selectInfo.mCntInfo.szData + "]");
                    }  
                }
            }
            if (where.lastIndexOf("(") != (where.length() - 1)) {    // check item exist
                // remove last comma
                where.deleteCharAt(where.length()-1);
            }
            where.append(')');

            Uri uri;
            switch (category) {
            case CATEGORY_PLAYLIST_SONG:
            case CATEGORY_UBOX_PLAYLIST_SONG:
                if (TextUtils.isEmpty(groupID)) {
                    throw new RuntimeException("listID is Null");
                }
                uri = DBInterfaceHelper.getUri(category, groupID, -1);
                break;
            default:
                uri = DBInterfaceHelper.getUri(DefListCommon.CategoryType.CATEGORY_SONG, null, -1);
                break;
            }
            
            MLog.w("DBInterfaceCommon", "URI:" + uri.toString() + " where:" + where.toString());
            deleteCount = mResolver.delete(uri, where.toString(), null);
            if (deleteCount > 0 && !category.equals(DefListCommon.CategoryType.CATEGORY_PLAYLIST_SONG)
                    && !category.equals(DefListCommon.CategoryType.CATEGORY_UBOX_PLAYLIST_SONG)) {
                
                // When deleteCount equals the number of collected paths, every file is deleted
                // without further checks. Otherwise each path is looked up again, and its file is
                // removed only if no row with that DATA value is left. For example, 3 paths with
                // deleteCount 2 trigger 3 lookups, and a file whose row survived is kept.
                for(int i=0; i<mDeleteFileArrayList.size(); i++){
                    int count = 0;                    
                    if(deleteCount != mDeleteFileArrayList.size()){
                        String arg[] = new String[]{mDeleteFileArrayList.get(i)};
                        count = getDatabaseCount(mContext, uri, MediaStore.Audio.Media.DATA + "=?", arg );
                        MLog.i("DBInterfaceCommon", (count == 0 ?"DB DELETED":"DB DELETE FAIL")+" path:" + mDeleteFileArrayList.get(i));
                    }
                    if( count == 0 ) {
                        deletefile(mDeleteFileArrayList.get(i));
                    }
                }
            }
            MLog.w("DBInterfaceCommon", "Delete Complete -- deleteCount = " + deleteCount);

            // After a similarity-list delete, the saved similarity cursor is cleared first, so
            // that observers notified through mHandler query fresh data instead of reading the
            // cached result.
            if( deleteCount > 0 && category.equals(DefListCommon.CategoryType.CATEGORY_SIMILARITY)) {
                QuerySimilartySort.clearSavedCursor();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mResolver.notifyChange( QuerySimilartySort.SimilarityUri , null);
                    }
                });
            }
        }
        mDeleteFileArrayList.clear();
        return deleteCount;
    }

    /**
     * Deletes the selected songs for a list category and returns the total count. That count
     * includes songs removed and group rows removed because they became empty. A null or empty
     * selection returns 0. Selection entries are either group selections, which expand to their
     * selected children, or single content selections.
     */
    public synchronized int deleteSongs(IContextServiceWrapper contextWrapper, DefListCommon.CategoryType category, Collection<SelectManager.SelectInfo> deleteInfoList) {
        int deleteCount = 0;
        int groupDeleteCount = 0;
        DefListCommon.CategoryType deleteChildCategory = category.getChild();
        ArrayList<Long> removeQueueArrayList = new ArrayList<Long>();
        MLog.i("DBInterfaceCommon", "deleteSongs categoryType:" + category 
                + " child category:" + deleteChildCategory
                + " deleteInfoListSize:" + deleteInfoList.size());
        if (deleteInfoList == null || deleteInfoList.size() == 0) {
            return deleteCount;
        }
        
        // Favorites and now-playing selections never delete songs. They return early from rating
        // updates and from service queue removal, so no RemoveQueue thread is started here.
        if( category == DefListCommon.CategoryType.CATEGORY_FAVORITES ) {
            return deleteFavorites(contextWrapper, deleteInfoList);
        } else if( category == DefListCommon.CategoryType.CATEGORY_NOWPLAYING ) {
            return deleteServiceQueues(contextWrapper, deleteInfoList);
        }
        final int DEF_DIVIDE = 500;
        // Hashtable rejects null keys, so every group ID used here, including
        // contentInfo.getGroupID(), must be non-null. An empty string is allowed and stands for
        // entries with no group.
        Hashtable<String, ArrayList<SelectManager.ContentSelectInfo>> deleteTable = new Hashtable<String, ArrayList<SelectManager.ContentSelectInfo>>();
        // Make Delete Info By Group
        for (SelectManager.SelectInfo deleteInfo : deleteInfoList) {
            if (deleteInfo instanceof SelectManager.GroupSelectInfo) {
                SelectManager.GroupSelectInfo groupInfo = (SelectManager.GroupSelectInfo) deleteInfo;
                ArrayList<SelectManager.ContentSelectInfo> childInfoList = deleteTable.get(groupInfo.mGroupID);
                if (childInfoList == null) {
                    childInfoList = new ArrayList<SelectManager.ContentSelectInfo>();
                    deleteTable.put(groupInfo.mGroupID, childInfoList);
                }
                Collection<SelectManager.ContentSelectInfo> childContentsList = SelectManager.getSelectedChildList( groupInfo.mChildTable);
                childInfoList.addAll(childContentsList);
            } else {
                SelectManager.ContentSelectInfo contentInfo = (SelectManager.ContentSelectInfo) deleteInfo;
                ArrayList<SelectManager.ContentSelectInfo> childInfoList = deleteTable.get(contentInfo.getGroupID());
                if (childInfoList == null) {
                    childInfoList = new ArrayList<SelectManager.ContentSelectInfo>();
                    deleteTable.put(contentInfo.getGroupID(), childInfoList);
                }
                childInfoList.add(contentInfo);
            }
        }

        for (String groupID : deleteTable.keySet()) {
            ArrayList<SelectManager.ContentSelectInfo>  tmpDeleteContentsList = new ArrayList<SelectManager.ContentSelectInfo>();
            ArrayList<ArrayList<SelectManager.ContentSelectInfo>> dividedDeleteContentsList = new ArrayList<ArrayList<SelectManager.ContentSelectInfo>>();
            // subList is a view, so clearing it removes those 500 entries from the bucket itself
            // after they have been copied. For example, a bucket of 1200 yields chunks of 500 and
            // 500, and the final 200 are cloned below, giving 3 chunks.
            while (deleteTable.get(groupID).size() > DEF_DIVIDE) {
                List<SelectManager.ContentSelectInfo> sublist = deleteTable.get(groupID).subList(0, DEF_DIVIDE);
                dividedDeleteContentsList.add(new ArrayList<SelectManager.ContentSelectInfo> (sublist));
                sublist.clear();
            }
            ArrayList<SelectManager.ContentSelectInfo> sublist = deleteTable.get(groupID);
            if (sublist.size() > 0) {
                dividedDeleteContentsList.add((ArrayList<SelectManager.ContentSelectInfo>)sublist.clone());
                sublist.clear();
            }
            MLog.i("DBInterfaceCommon", "deleteSongs divided to " + dividedDeleteContentsList.size());

            for (int i=0; i<dividedDeleteContentsList.size();i++ ) {
                // deleteSongsPartial is called for every chunk, and each chunk is cleared after
                // its delete.
                deleteCount += deleteSongsPartial(deleteChildCategory, groupID, dividedDeleteContentsList.get(i), removeQueueArrayList);
                dividedDeleteContentsList.get(i).clear();
            }
            tmpDeleteContentsList.clear();
            dividedDeleteContentsList.clear();

            // A genre or playlist group is removed only after a recount shows it has no children
            // left. This group delete notifies observers, while the genre-song case below deletes
            // the genre row without notification.
            if (!TextUtils.isEmpty(groupID) && (category.equals(DefListCommon.CategoryType.CATEGORY_GENRE) || category.equals(DefListCommon.CategoryType.CATEGORY_PLAYLIST)
                    || category.equals(DefListCommon.CategoryType.CATEGORY_UBOX_PLAYLIST))) {
                int count = getCountList( mContext, deleteChildCategory, groupID,  new GetCountOptionParams() );
                if (count == 0) {
                    groupDeleteCount += deleteGroupOnly(category, groupID, true );
                    deleteCount += groupDeleteCount;
                } else{
                    MLog.e("DBInterfaceCommon", "Something Wrong. not deleted !!!");
                }
            } else if (!TextUtils.isEmpty(groupID) && category.equals(DefListCommon.CategoryType.CATEGORY_GENRE_SONG)) {
                int count = getCountList( mContext, deleteChildCategory, groupID,  new GetCountOptionParams() );
                if (count == 0) {
                    groupDeleteCount += deleteGroupOnly(DefListCommon.CategoryType.CATEGORY_GENRE, groupID, false );
                    deleteCount += groupDeleteCount;
                }
            }
            if (deleteCount > 0 || groupDeleteCount > 0 ) {
                MLog.i("DBInterfaceCommon", "deleSong category:" + category + " id:" + groupID);
                if (!category.equals( DefListCommon.CategoryType.CATEGORY_UBOX_PLAYLIST_SONG)) {
                    // The cached local album art for this album is cleared. Long.parseLong
                    // requires the album group ID to be numeric here.
                    if (category.equals(DefListCommon.CategoryType.CATEGORY_ALBUM)) {
                        AlbumArtCache.clear(AlbumArtCache.Type.LOCAL, 
                                AlbumArtCache.Size.NORMAL, Long.parseLong(groupID));
                    } else if (category.getParent().isGroup()) {
                        if (!TextUtils.isEmpty(groupID)) {
                        }
                    }
                }
            }
        }
        deleteTable.clear();
        MLog.i("DBInterfaceCommon", "delete Count: groupDeleteCount:" +groupDeleteCount
                + " deleteCount:" + deleteCount
                + " removingQueue:" +removeQueueArrayList.size());
        // All IDs collected across every group and chunk are sent to a single RemoveQueue thread,
        // named after the category.
        if (removeQueueArrayList.size() > 0) {
            new Thread(new RemoveQueue(contextWrapper, category, removeQueueArrayList), 
                    new StringBuilder().append("removeQueue").append( category).toString()).start();
        }

        return deleteCount;
    }

    /**
     * Deletes a single group row by ID and returns the provider's count. Album, artist and folder
     * groups are never deleted here: they only get a change notification when isNotifiy is set,
     * and the method returns 0. Any category not listed in the switch throws
     * IllegalArgumentException.
     */
    public synchronized int deleteGroupOnly(DefListCommon.CategoryType category, String groupID, boolean isNotifiy) {
        int delCount = 0;
        Uri uri = DBInterfaceHelper.getUri(category, groupID, -1);
        String where = null;
        switch (category) {
        case CATEGORY_ALBUM:
        case CATEGORY_ARTIST:
        case CATEGORY_FOLDER:
            if (isNotifiy && mResolver != null) {
                MLog.i("DBInterfaceCommon", "deleteGroupID exception. [" + category + ":" + groupID + "]");
                mResolver.notifyChange(uri, null);
            }
            return delCount;
        case CATEGORY_GENRE:
            where = MediaStore.Audio.Genres._ID + "=?";
            break;
        case CATEGORY_PLAYLIST:
            // fall through
        case CATEGORY_SHORTCUT:
            where = MediaStore.Audio.Playlists._ID + "=?";
            break;
        case CATEGORY_UBOX_PLAYLIST:
            // The UBOX playlist's member rows are deleted before the playlist row itself, and only
            // when the group ID is all digits.
            if (TextUtils.isDigitsOnly(groupID)) {
                mResolver.delete(MusicDBStore.Cloud.UPlusBox.Playlist.Members.getMemberContentUri(Integer.valueOf(groupID).intValue()), null, null);
            }
            where = MediaStore.Audio.Playlists._ID + "=?";
            break;
        default:
            throw new IllegalArgumentException("deleteGroup nogrouptype (" + category + ")");
        }

        if (mResolver != null) {
            delCount = mResolver.delete(uri, where, new String[] {groupID});
            MLog.i("DBInterfaceCommon", "deleteGroupID [" + category + ":" + groupID + "] delCount:" + delCount);
            // The notification is posted to mHandler instead of being sent directly, so observers
            // are told only after this call has returned to the handler's thread.
            if (delCount > 0 && isNotifiy ) {
                final Uri notify_uri = uri;
                mHandler.post ( new Runnable () {
                    public void run() {
                        if (mResolver != null) {
                            MLog.i("DBInterfaceCommon", "notifyChange success [" + String.valueOf(notify_uri) + "]");
                            mResolver.notifyChange(notify_uri, null);
                        }
                    }
                });
            }
        }
        if (category.equals(DefListCommon.CategoryType.CATEGORY_PLAYLIST) && delCount > 0) {
        }
        return delCount;
    }

    /**
     * Deletes each selected group only when it has no children left, and returns the number of
     * groups deleted. Every entry must be a GroupSelectInfo, or the cast throws
     * ClassCastException. When category.isGroup() is false, nothing is deleted and the method
     * returns 0.
     */
    public synchronized int deleteGroupChecked(DefListCommon.CategoryType category, Collection<SelectManager.SelectInfo> groupList) {
        int deleteGroupCount = 0;
        if (!category.isGroup()) {
            MLog.e("DBInterfaceCommon", " ################################" );
            MLog.e("DBInterfaceCommon", " ## Just Support Group Delete" );
            MLog.e("DBInterfaceCommon", " ################################" );
        } else {
            MLog.i("DBInterfaceCommon", "deleteGroupChecked " + "category" + category + " size:" + groupList.size());
            // Just Delete Only Groups ID
            for (SelectManager.SelectInfo selectInfo : groupList) {
                // Each entry is checked on its own. A group with remaining children is skipped
                // silently, and the rest of the list is still processed.
                SelectManager.GroupSelectInfo groupInfo = (SelectManager.GroupSelectInfo)selectInfo;
                int childCount = getCountList(mContext, category.getChild(), 
                        groupInfo.mGroupID,  new GetCountOptionParams());
                if (childCount == 0) {
                    // The delete uses the category stored in the entry, not the method's category
                    // argument, and it sends no change notification.
                    deleteGroupCount += deleteGroupOnly(groupInfo.mCategory, groupInfo.mGroupID, false );
                }
            }
        }
        return deleteGroupCount;
    }

    /**
     * Collects the positive audio IDs from the selection, group children included, and asks the
     * playback service to remove them from its queue. The ID count is returned only if that remote
     * call succeeds. A missing service, an empty selection or a RemoteException all return 0.
     */
    public static int deleteServiceQueues(IContextServiceWrapper serviceWrapper, Collection<SelectManager.SelectInfo> selectedList ) {              
        final ArrayList<Long> selectedAudioLists = new ArrayList<Long> ();
        SelectManager.makeContentSelectInfoList(selectedList,
                new SelectManager.MakeSelectListTemplate() {
                    @Override
                    public void process(SelectManager.ContentSelectInfo contentSelectInfo) {
                        if (contentSelectInfo.audioID > 0) {
                            selectedAudioLists.add( contentSelectInfo.audioID);
                        }
                    }
                });
        int count = selectedAudioLists.size();
        if (count > 0) {
            // The IDs are copied into a long array because removeQueues takes a primitive array.
            // The order matches the order the selection was processed in.
            long[] audioIDs = new long[count];
            for (int i=0; i< selectedAudioLists.size(); i++ ) {
                audioIDs[i] = selectedAudioLists.get(i);
            }
            if (serviceWrapper.getService() != null) {
                try {
                    serviceWrapper.getService().removeQueues(audioIDs);
                    return count;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

}
