/*
 * Moves the audio files behind a selection into a folder on storage and reports the outcome to a
 * listener. The folder is either newly created under DBInterfaceFolder.DEFAULT_STORAGE_MUSIC_DIR
 * or an existing one found by bucket ID. A constructor calls init, which gathers the selection,
 * the folder name and a main-looper Handler; run() then picks a branch by task type. Both branches
 * end in moveToFile, which renames each writable file, removes its old database entry, records
 * each source directory with a group ID in mSuccessListMap and starts a media scan of the new
 * paths. run() then checks those recorded directories and posts the result, flagged by that check,
 * to the listener.
 */
package com.almero.app.music.list.module;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.component.ContextServiceWrapper;
import com.almero.app.music.list.db.DBInterfaceCommon;
import com.almero.app.music.list.db.DBInterfaceCommon.GetCountOptionParams;
import com.almero.app.music.list.db.DBInterfaceDelete;
import com.almero.app.music.list.db.DBInterfaceFolder;
import com.almero.app.music.list.db.DBInterfaceFolder.FolderMoveFileResultType;
import com.almero.app.music.list.db.SelectManager;
import com.almero.app.music.list.fragment.IContextServiceWrapper;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class MoveFolderTask implements Runnable {
    /**
     * Task types read by run(); only these two values are handled there.
     */
    public static final int TYPE_ADD_TO_NEW_FOLDER = 1;
    public static final int TYPE_MOVE_TO_OTHER_FOLDER = 2;

    /**
     * Separator that lets a file name be appended straight onto a directory path.
     */
    private static final String SLASH = "/";

    /**
     * Created in moveToFile the first time files are moved, and only while it is still null.
     */
    MediaScannerConnection mMediaScanningConnection;

    /**
     * Counts onScanCompleted callbacks for the current batch; it is reset to zero on disconnect.
     */
    int mScanCount = 0;

    Handler mHandler;
    onMoveFolderCompleteListener mListener;
    SelectManager mSelectManager;
    int mTaskType;
    PageInfoType mPageInfo;
    DefListCommon.CategoryType mTargetCategory;
    /**
     * Bucket ID of the target folder, or -1 when the task was built from a folder name.
     */
    int mGroupID;
    String mFolderName;

    /**
     * Maps a source directory, with trailing slash, to the group ID of a file moved out of it;
     * filled by moveToFile and read by checkAndDeleteEmptyFolder.
     */
    HashMap<String, String> mSuccessListMap = new HashMap<String, String>();

    IContextServiceWrapper mIFragmentContextServiceWrapper;
    Collection<SelectManager.SelectInfo> mSelectedList;

    /**
     * Targets an existing folder by bucket ID; init resolves the folder name from that ID because
     * the name passed is null.
     */
    public MoveFolderTask(Activity activity, IMusicPlaybackService iMusicPlaybackService, Collection<SelectManager.SelectInfo> selectedList,
            PageInfoType pageInfo, int folderId,
            DefListCommon.CategoryType targetCategory, onMoveFolderCompleteListener listener, int taskType) {

        mIFragmentContextServiceWrapper = new ContextServiceWrapper(activity, iMusicPlaybackService);

        init(mIFragmentContextServiceWrapper,
                selectedList,
                pageInfo,
                null,
                folderId,
                targetCategory,
                listener,
                taskType);

    }

    /**
     * Targets a folder by name with no bucket ID (-1), the form that addToFolder needs to build a
     * new directory.
     */
    public MoveFolderTask(Activity activity, IMusicPlaybackService iMusicPlaybackService, Collection<SelectManager.SelectInfo> selectedList,
            PageInfoType pageInfo, String folderName,
            DefListCommon.CategoryType targetCategory, onMoveFolderCompleteListener listener, int taskType) {

        mIFragmentContextServiceWrapper = new ContextServiceWrapper(activity, iMusicPlaybackService);

        init(mIFragmentContextServiceWrapper,
                selectedList,
                pageInfo,
                folderName,
                -1,
                targetCategory,
                listener,
                taskType);
    }

    /**
     * Same as the name-based constructor but reuses a caller-supplied wrapper instead of building
     * one from an Activity and service.
     */
    public MoveFolderTask(IContextServiceWrapper fragment, Collection<SelectManager.SelectInfo> selectedList,
            PageInfoType pageInfo, String folderName,
            DefListCommon.CategoryType targetCategory, onMoveFolderCompleteListener listener, int taskType) {
        mIFragmentContextServiceWrapper = fragment;
        init(mIFragmentContextServiceWrapper,
                selectedList,
                pageInfo,
                folderName,
                -1,
                targetCategory,
                listener,
                taskType);
    }

    /**
     * Must run before run(). For the name, a non-null folderName wins, otherwise a groupID other
     * than -1 is looked up, and if neither applies mFolderName stays null.
     */
    public void init(IContextServiceWrapper iContextServiceWrapper, Collection<SelectManager.SelectInfo> selectedList, PageInfoType pageInfo, String folderName, int groupID,
            DefListCommon.CategoryType targetCategory, onMoveFolderCompleteListener listener, int taskType) {

        mPageInfo = pageInfo;
        mTargetCategory = targetCategory;
        mGroupID = groupID;
        // Chosen per the page's selection type; it supplies the default selection below.
        mSelectManager = SelectManager.getInstance(iContextServiceWrapper.getActivity(), mPageInfo.getSelectionManagerType());

        mListener = listener;
        mTaskType = taskType;

        // A null list means the task works on whatever is currently selected in the page's
        // category.
        if(selectedList == null) {
            mSelectedList = mSelectManager.getSelectedParentList(mPageInfo.getCategoryType());
        } else {
            mSelectedList = selectedList;
        }

        if(folderName != null) {
            mFolderName = folderName;
        } else if(groupID != -1) {
            mFolderName = DBInterfaceFolder.getBucketName(iContextServiceWrapper.getActivity(), groupID);
        }

        MLog.i("VMusicFolder", "init() selectedList.size(): "+mSelectedList.size());

        // Bound to the activity's main looper, so the listener runs on the UI thread whichever
        // thread executes run(); message 1 carries the result in obj.
        mHandler = new Handler(iContextServiceWrapper.getActivity().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        mListener.onMoveFolderComplete((FolderMoveFileResultType)msg.obj, mFolderName);
                        break;
                }
            }
        };
    }

    @Override
    public void run() {
        FolderMoveFileResultType typeResult = null;

        switch (mTaskType) {
            case TYPE_ADD_TO_NEW_FOLDER:
                typeResult = addToFolder(mSelectedList);
                break;
            case TYPE_MOVE_TO_OTHER_FOLDER:
                typeResult = moveToOtherFolder(mSelectedList, mGroupID);
                break;
        }

        // Must come after the move because it inspects the source directories recorded during it.
        boolean isEmpty = checkAndDeleteEmptyFolder();
        typeResult.setIsFolderDelete(isEmpty);

        // What 1 matches the handler's only case, which hands the result and mFolderName to the
        // listener.
        Message msg = mHandler.obtainMessage(1, typeResult);
        mHandler.sendMessage(msg);
    }

    /**
     * Returns true if at least one recorded source directory is empty on disk, or still holds
     * files but has a folder-song count of zero for its group ID. It only logs and sets the flag,
     * which run() stores through setIsFolderDelete.
     */
    private boolean checkAndDeleteEmptyFolder(){
        boolean result = false;
        for (String path : mSuccessListMap.keySet()) {
            File f = new File(path);
            if(f != null && f.isDirectory()) {
                if(f.list().length == 0) {
                    MLog.d("VMusicFolder", "checkEmptyFolder() "+path+" is empty. Delete folder");

                    result = true;
                }
                else if(f.list().length != 0) {
                    String groupID = mSuccessListMap.get(path);
                    int count = DBInterfaceCommon.getCountList(mIFragmentContextServiceWrapper.getActivity(),
                            DefListCommon.CategoryType.CATEGORY_FOLDER_SONG,
                            groupID,
                            new GetCountOptionParams());

                    MLog.d("VMusicFolder", "checkEmptyFolder() folder isn't empty. music file count: "+count);

                    if(count == 0) {
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * An existing target gives ERROR_ALREADY_EXITS, so an existing folder is never merged into.
     * E.g. the name "Rock" becomes DEFAULT_STORAGE_MUSIC_DIR + "Rock", and moveToFile gets its
     * absolute path plus a trailing slash.
     */
    private FolderMoveFileResultType addToFolder(Collection<SelectManager.SelectInfo> selectedList) {
        FolderMoveFileResultType type;

        if(!StorageUtils.isMounted()) {
            type = FolderMoveFileResultType.ERROR_STORAGE_MOUNT;
        } else {

            try {
                File f = new File(DBInterfaceFolder.DEFAULT_STORAGE_MUSIC_DIR+mFolderName);
                if(f != null && f.exists()) {

                    type = FolderMoveFileResultType.ERROR_ALREADY_EXITS;

                } else {

                    // mkdirs also creates missing parents; a false return maps to ERROR_UNKNOWN
                    // with nothing moved.
                    if(f.mkdirs()) {
                        MLog.i("VMusicFolder", f.getAbsolutePath() + " folder is made");

                        type = moveToFile(f.getAbsolutePath() + SLASH, mSelectedList);
                    } else {
                        type = FolderMoveFileResultType.ERROR_UNKNOWN;
                    }
                }
            } catch (Exception e) {
                // Any exception from the check, the directory creation or the move is logged and
                // mapped to ERROR_UNKNOWN.
                MLog.e("VMusicFolder", ""+e);
                type = FolderMoveFileResultType.ERROR_UNKNOWN;
            }
        }

        return type;
    }

    /**
     * A null path or a missing directory gives ERROR_NOT_EXITS_FOLDER. The resolved path is passed
     * to moveToFile as returned, without adding a separator.
     */
    private FolderMoveFileResultType moveToOtherFolder(Collection<SelectManager.SelectInfo> selectedList, int bucket_id) {
        FolderMoveFileResultType type;

        if(!StorageUtils.isMounted()) {
            type = FolderMoveFileResultType.ERROR_STORAGE_MOUNT;
        } else {

            try {
                String path = DBInterfaceFolder.getBucketIDPath(mIFragmentContextServiceWrapper.getActivity(), bucket_id);
                MLog.i("VMusicFolder", "moveToOtherFolder path: "+path);
                File f = path == null ? null : new File(path);

                if(f != null && f.exists()) {
                    type = moveToFile(path, mSelectedList);
                } else {
                    type = FolderMoveFileResultType.ERROR_NOT_EXITS_FOLDER;
                }

            } catch (Exception e) {
                MLog.e("VMusicFolder", ""+e);
                type = FolderMoveFileResultType.ERROR_UNKNOWN;
            }
        }

        return type;
    }

    /**
     * dir must end with a separator, since each file name is appended to it directly. Returns
     * ERROR_NONE_TO_ADD for a null or empty selection, ERROR_NONE when every entry ends up in dir,
     * and ERROR_PARTIAL_SUCCESS otherwise, with the counts set.
     */
    private FolderMoveFileResultType moveToFile(String dir, Collection<SelectManager.SelectInfo> selectedList) {
        FolderMoveFileResultType typeResult;

        boolean result = false;

        if (selectedList == null || selectedList.isEmpty()) {

            typeResult = FolderMoveFileResultType.ERROR_NONE_TO_ADD;

        } else {

            // Expands the selection into content entries, each carrying a file path (szData) and
            // an audio ID.
            final ArrayList<SelectManager.ContentSelectInfo> dataLists = SelectManager.getSelectedDataLists(selectedList, false, null);

            final ArrayList<String> successLists = new ArrayList<String>();

            for(int i=0; i<dataLists.size() ; i++) {
                String oldPath = dataLists.get(i).mCntInfo.szData;

                MLog.i("VMusicFolder", "oldPath: ["+i+"] "+oldPath);

                File f = new File(oldPath);

                // Missing or read-only files are skipped with no log and later counted as errors.
                if (f != null && f.exists() && f.canWrite()) {
                    // E.g. oldPath "/sdcard/Music/a.mp3" gives fileName "a.mp3" and oldFilePath
                    // "/sdcard/Music/", so with dir "/sdcard/Music/Rock/" the new path is
                    // "/sdcard/Music/Rock/a.mp3".
                    String fileName    = oldPath.substring( oldPath.lastIndexOf("/")+1, oldPath.length() );
                    String oldFilePath = oldPath.substring(0, oldPath.lastIndexOf("/"));
                            oldFilePath += SLASH;

                    String newPath = new StringBuilder(dir).append(fileName).toString();

                    // A file already in the target counts as a success with no rename or database
                    // change, and its directory's group ID is written even if one is already
                    // stored.
                    if(oldPath.equals(newPath)) {
                        MLog.w("VMusicFolder", "same the directory.. continue"+oldPath);

                        successLists.add(newPath);
                        mSuccessListMap.put(oldFilePath, dataLists.get(i).getGroupID());
                        continue;
                    }

                    File newFile = new File(newPath);

                    // renameTo returns false instead of throwing when the move cannot be done;
                    // such files are counted as errors.
                    result = f.renameTo(newFile);

                    MLog.d("VMusicFolder", "result: "+result+" newPath: "+newPath);

                    if (result) {
                        // The old media entry is removed by audio ID; the scan below lets the new
                        // path be indexed again.
                        DBInterfaceDelete dbInterface = new DBInterfaceDelete(mIFragmentContextServiceWrapper.getActivity());
                        dbInterface.deleteSong(mIFragmentContextServiceWrapper, dataLists.get(i).mCntInfo.lAudioID);

                        successLists.add(newPath);
                        // Only the first file moved out of a directory sets that directory's group
                        // ID.
                        if(!mSuccessListMap.containsKey(oldFilePath)) {
                            MLog.v("VMusicFolder", "mSuccessFilePathList save GroupID: "+oldFilePath);
                            mSuccessListMap.put(oldFilePath, dataLists.get(i).getGroupID());
                        }
                    }
                }
            }

            // MediaScannerClient -->
            if(successLists.size() > 0) {
                // connect() completes asynchronously, so these scans may run after this method
                // returns and after the result has been posted.
                MediaScannerConnectionClient scanClient = new MediaScannerConnectionClient() {

                    @Override
                    public void onMediaScannerConnected() {
                        MLog.i("VMusicFolder", "onMediaScannerConnected()");
                        if(mMediaScanningConnection != null) {
                            // Uses the successLists captured from this call, which includes files
                            // that were already in place.
                            for (int i = 0; i < successLists.size(); i++) {
                                File f = new File(successLists.get(i));
                                if(f != null && f.exists()) {
                                    mMediaScanningConnection.scanFile(f.getAbsolutePath(), null);
                                }
                            }
                        }
                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        MLog.i("VMusicFolder", "onScanCompleted(): "+mScanCount+ " path: "+path);
                        mScanCount++;

                        // only the moved files are scanned
                        if(mScanCount ==  successLists.size()) {
                            // Disconnects once one callback has arrived for each entry in
                            // successLists.
                            disconnectMediaScanningClient();
                        }
                    }
                };

                // Only connects when no connection object exists yet.
                if(mMediaScanningConnection == null) {
                    mMediaScanningConnection = new MediaScannerConnection(mIFragmentContextServiceWrapper.getActivity(),
                            scanClient);

                    mMediaScanningConnection.connect();
                }
            }
            // <-- MediaScannerClient
            typeResult = FolderMoveFileResultType.ERROR_NONE;
            // E.g. 5 entries with 3 ending in dir gives ERROR_PARTIAL_SUCCESS, a success count of
            // 3 and an error count of 2.
            if(successLists.size() != dataLists.size()) {
                typeResult = FolderMoveFileResultType.ERROR_PARTIAL_SUCCESS;
            }
            typeResult.setSuccessCount(successLists.size());
            typeResult.setErrorCount(dataLists.size()-successLists.size());

        }

        return typeResult;
    }

    /**
     * Resets the counter so a later batch counts from zero; the connection object itself is kept.
     */
    private void disconnectMediaScanningClient() {
        if(mMediaScanningConnection != null) {
            mMediaScanningConnection.disconnect();
            mScanCount = 0;
        }
    }

    /**
     * Invoked on the main thread through mHandler with the final result and the folder name from
     * init, which may be null.
     */
    public interface onMoveFolderCompleteListener {
        public void onMoveFolderComplete(FolderMoveFileResultType result, String folderName);
    }
}
