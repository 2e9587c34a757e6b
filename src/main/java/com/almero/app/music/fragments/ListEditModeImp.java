/*
 * Runs the batch actions of a library edit screen (select all, add to a playlist or the
 * now-playing queue, delete, reorder, share, play and safe-box moves) for one bound list fragment.
 * Menu items reach processOptionsMenuInFragment, which debounces them with a bit-mask lock and
 * calls an action method. That method checks the selection and either asks a question or starts a
 * Runnable on the shared executor under a progress dialog. Each task posts its result to
 * EditListImpHandler, which clears the selection, dismisses mDialog, shows a message and sets the
 * activity result or finishes. setListFragmentInfo must run before any selection work.
 */
package com.almero.app.music.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.MenuItem;

import com.almero.app.music.R;
import com.almero.app.music.adapter.AdapterUtil;
import com.almero.app.music.common.ExecutorServiceAllocHelper;
import com.almero.app.music.db.MusicDBInfo;
import com.almero.app.music.db.MusicDBManager;
import com.almero.app.music.db.MusicItemInfo;
import com.almero.app.music.db.MusicQueueDBManager;
import com.almero.app.music.db.SelectManager;
import com.almero.app.music.library.LibraryCategoryInfo;
import com.almero.app.music.library.MusicLibraryCommon;
import com.almero.app.music.library.MusicLibraryUtils;
import com.almero.app.music.safebox.SafeBoxManager;
import com.almero.app.music.safebox.TransferService;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.view.SkyDialogFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.Future;

/**
 * Added with a tag and no container view, so it has no UI of its own. It holds the state of one
 * category's edit session: the bound list fragment, its category info, the selection manager, the
 * current dialog and the button lock mask.
 */
public class ListEditModeImp extends Fragment implements MusicLibraryCommon {
	/**
	 * DIALOG_I_* ids go to showToastAndProcess. There DELETED_REMOVED, PLAYLIST_CREATED,
	 * PLAYLIST_SAVED and ERROR_QUIT finish the activity, and DO_NOTHING does not. DIALOG_Q_* ids
	 * are given to question dialogs and come back as dialogId in mOnDialogQuestionCallback.
	 */
	static final int DIALOG_I_DELETED_REMOVED = 4;
	static final int DIALOG_I_DO_NOTHING = 0;
	static final int DIALOG_I_ERROR_QUIT = 7;
	static final int DIALOG_I_PLAYLIST_CREATED = 5;
	static final int DIALOG_I_PLAYLIST_SAVED = 6;
	static final int DIALOG_Q_DELETE = 2;
	static final int DIALOG_Q_DELETE_ALL = 3;
	static final int DIALOG_Q_RESTORE_SAFEBOX = 8;
	static final int DIALOG_Q_SAVE_PLAYLIST = 1;
	final static String EDITMODE_IMP_TAG = "VMusicListEditImp"; 
	
	/**
	 * Replaced on every getInstance call, because this retained fragment can outlive the list it
	 * serves. It supplies the cursor, cursor lock, DB interface, playback service and the list's
	 * refresh handlers.
	 */
	LibraryBase mListFragment;
	LibraryCategoryInfo mListInfo;
	SafeBoxManager mSecretBoxManager;
	/**
	 * Set only in setListFragmentInfo; the selection methods below assume it is non-null.
	 */
	SelectManager mSelectManager;
	/**
	 * Created in the constructor, so it is bound to the Looper of the thread that builds the
	 * fragment; every task result is delivered through it.
	 */
	EditListImpHandler mEditListImpHandler;
	
	public static final int MUSICLIB_PLAYLIST_SAVE_BUTTON = 1;
	/**
	 * Activity result set when a playlist or now-playing change was saved.
	 */
	public static final int MUSICLIB_PLAYLIST_SAVE_CLEAR_OK = 2;
	
	/**
	 * The one dialog this fragment tracks: each new progress or question dialog replaces it, and
	 * the result handlers dismiss it.
	 */
	protected SkyDialogFragment mDialog = null;
	
	/**
	 * Example: a category string X gives the tag VMusicListEditImpX, so each category gets its own
	 * instance in the activity's FragmentManager.
	 */
	public static String getTagName(LibraryCategoryInfo listInfo){
		return EDITMODE_IMP_TAG + listInfo.getCategoryString();
	}
	/**
	 * Reads the category from the list fragment's arguments under the same key that getInstance
	 * writes, then removes the instance with that tag. commitAllowingStateLoss lets this run after
	 * the activity state was saved.
	 */
	public static void removeInstance(LibraryBase listFragment){
		LibraryCategoryInfo listInfo = listFragment.getArguments().getParcelable("com.almero.app.music.extras.listinfo");
		MLog.d(EDITMODE_IMP_TAG," removeInstance:"+listInfo.getCategoryString());
		ListEditModeImp oldFragment = (ListEditModeImp)listFragment.getActivity().getFragmentManager().findFragmentByTag(getTagName(listInfo));
		listFragment.getFragmentManager().beginTransaction().remove(oldFragment).commitAllowingStateLoss();
	}
	/**
	 * Returns the instance for the category tag, creating and adding one if none is found. Both
	 * paths call setListFragmentInfo, so the instance is rebound to the caller's list fragment.
	 * The reuse path also overwrites the list info in the arguments bundle so it matches the
	 * current one.
	 */
	public static ListEditModeImp getInstance(LibraryBase listFragment, LibraryCategoryInfo listInfo){
		ListEditModeImp oldFragment = (ListEditModeImp)listFragment.getActivity().getFragmentManager().findFragmentByTag(getTagName(listInfo));
		if(oldFragment == null){
			MLog.d(EDITMODE_IMP_TAG,"# Framgment Creat New:" + listFragment);
			oldFragment = new ListEditModeImp();
			Bundle args = new Bundle();			
			args.putParcelable("com.almero.app.music.extras.listinfo", listInfo);
			oldFragment.setArguments(args);	
			oldFragment.setListFragmentInfo(listFragment,listInfo);
			// The transaction is committed asynchronously. The returned instance is usable at once
			// because its fields were set directly above, before it is attached.
			listFragment.getFragmentManager().beginTransaction().add(oldFragment, getTagName(listInfo)).commitAllowingStateLoss();
		}else{
			MLog.d(EDITMODE_IMP_TAG,"# Framgment ReUse:" + listFragment);
			oldFragment.getArguments().putParcelable("com.almero.app.music.extras.listinfo", listInfo);
			oldFragment.setListFragmentInfo(listFragment,listInfo);
		}
		return oldFragment;
	}
	/**
	 * A public no-arg constructor lets the framework re-create the fragment. Creating the handler
	 * here makes getHandler usable right after getInstance, before the fragment is attached.
	 */
	public ListEditModeImp(){
		MLog.d(EDITMODE_IMP_TAG,"#Creator ListEditModeImp");
		mEditListImpHandler = new EditListImpHandler();
	}	
	@Override
    public void onAttach(Activity activity){
		MLog.d(EDITMODE_IMP_TAG,"onAttach");
		super.onAttach(activity);
	}
	@Override
    public void onCreate(Bundle savedInstanceState){		
		MLog.d(EDITMODE_IMP_TAG,"onCreate");
		// Retained across configuration changes, so running tasks keep posting to the same handler
		// and the mDialog reference is kept across rotation.
		setRetainInstance(true);		
		Bundle argument = getArguments();		 
		// getInstance always sets arguments; a fragment without them is rejected.
		if(argument == null){
			throw new IllegalArgumentException("Argument Invalid");
		}
		// setListFragmentInfo may already have set this; the bundle holds the same key's latest
		// value.
		mListInfo = argument.getParcelable("com.almero.app.music.extras.listinfo");
		super.onCreate(savedInstanceState);
	}
	@Override
    public void onActivityCreated(Bundle savedInstanceState){		
		MLog.d(EDITMODE_IMP_TAG,"onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}
	@Override
    public void onStart(){
		MLog.d(EDITMODE_IMP_TAG,"onStart");
		super.onStart();
	}
	@Override
    public void onStop(){
		MLog.d(EDITMODE_IMP_TAG,"onStop");
		// The tracked dialog is dismissed only when the activity is really finishing and not on a
		// configuration change. A progress dialog therefore stays while its task runs on in the
		// retained fragment.
		if(!getActivity().isChangingConfigurations() && getActivity().isFinishing() && mDialog != null) {
			mDialog.dismissAllowingStateLoss();
		}	
		super.onStop();
	}
	
	@Override
	public void onDestroyView(){
		MLog.d(EDITMODE_IMP_TAG,"onDestroyView");
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy(){
		MLog.d(EDITMODE_IMP_TAG,"onDestroy");
		// Drops pending task results and scheduled lock releases so none are handled after
		// destruction.
		if(mEditListImpHandler != null){
			mEditListImpHandler.clearMessage();
		}
		super.onDestroy();
	}
	@Override
	public void onDetach(){
		MLog.d(EDITMODE_IMP_TAG,"onDetach");
		super.onDetach();
	}
	/**
	 * Must run before any selection method. It sets the list fragment and category, and picks the
	 * selection manager for this activity by the category's selection manager type.
	 */
	public void setListFragmentInfo(LibraryBase listFragment, LibraryCategoryInfo listInfo){
		mListFragment = listFragment;
		mListInfo = listInfo;
		mSelectManager = SelectManager.getInstance(listFragment.getActivity(),mListInfo.getSelectionManagerType());
	}
	/**
	 * Both helpers return null when no list fragment is bound.
	 */
	private Cursor getCursor(){
		return  mListFragment != null ? mListFragment.getCursor(): null;
	}
	private Object getCursorLock(){
		return mListFragment != null ? mListFragment.getCursorLock() : null;
	}
	
	/**
	 * Computes the check state from the selection manager and the list's current row count, using
	 * 0 rows when the cursor is null. Needs mListFragment and mSelectManager to be set.
	 */
	private int getListCheckState(int category){
		int groupCount = 0;
		if(mListFragment.getCursor() != null )groupCount = mListFragment.getCursor().getCount();
		return mSelectManager.getCheckState(category, groupCount);
	}
	/**
	 * Returns a pair. Element 0 is the number of selected items in the category, or 0 without a
	 * selection manager. Element 1 is the check state against the cursor's row count, with 0 rows
	 * when the cursor is null.
	 */
	public int[] getSelectedCount(){
		int[] value = new int[2];
		value[0] = mSelectManager == null ? 0:mSelectManager.getAllSelectedCount(mListInfo.getCategoryType());
		value[1] = mSelectManager.getCheckState(mListInfo.getCategoryType(), mListFragment.getCursor()==null ? 0: mListFragment.getCursor().getCount());
		MLog.d("getSelectedCount Selected 1"+ value[0] + " cursor:" +  (mListFragment.getCursor()==null ?"null": String.valueOf(mListFragment.getCursor().getCount())));		
		return value;
	}
	public EditListImpHandler getHandler(){
		return mEditListImpHandler;
	}
	public MusicDBManager getDBInterface(){
		return mListFragment.getDBInterface();
	}
	/**
	 * Selects every row of the bound list in the background and reports the selected count as arg1
	 * of EVENT_SELECT_ALL. The selection manager is looked up when the task runs, not taken from
	 * the fragment.
	 */
	static class SelectAllTask implements Runnable{
		Future<Collection<SelectManager.SelectInfo>> mFuture;
		LibraryBase mLibrarybase = null;
		LibraryCategoryInfo mListInfo;
		EditListImpHandler mHandler;		
		public SelectAllTask(LibraryBase libraryBase,EditListImpHandler handler, LibraryCategoryInfo listInfo){			 
			mListInfo = listInfo;
			mLibrarybase = libraryBase;
			mHandler = handler;
		}
		
		@Override
		public void run() {
			int selectCount = 0; 
			long startTime = System.currentTimeMillis();
			MLog.i(EDITMODE_IMP_TAG,"SelectAllTask start");
			MusicLibraryUtils.ThreadSleep(500);			
			SelectManager selectManager = SelectManager.getInstance(mLibrarybase.getActivity(),mListInfo.getSelectionManagerType());
			if(selectManager != null){
				// selectall receives the list's cursor lock so the cursor is read under the same
				// lock. With no manager, selectCount stays 0 and the handler shows the empty-list
				// message.
				selectCount = selectManager.selectall(mListInfo, mLibrarybase.getCursor(), mLibrarybase.getCursorLock());
			}			
			MusicLibraryUtils.guarentee1SecSleep(startTime);
			mHandler.sendHandlerMessage(EditListImpHandler.EVENT_SELECT_ALL,selectCount,0,null);			
			MLog.i(EDITMODE_IMP_TAG,"select task over ");
		}	
	}	
	/**
	 * Selects or unselects one group row in the background. The handler is held weakly so a queued
	 * task does not keep it, or the fragment it belongs to as an inner class, reachable. If the
	 * handler is gone when the task runs, nothing is done.
	 */
	public static class GroupSelectTask implements Runnable{
		WeakReference<ListEditModeImp.EditListImpHandler> mHandlerRef;
		SelectManager mSelectManager;
		/**
		 * Stays -1 when unselecting, so EVENT_GROUP_SELECT_DONE only reports an empty list after a
		 * select that returned 0.
		 */
		int mSelectCount = -1;
		final int mGroupPosition;
		AdapterUtil.LibraryInfoInterface mAdapterInterface;
		boolean mActionCheck;
		public GroupSelectTask(SelectManager selectManager,AdapterUtil.LibraryInfoInterface adapterInterface,int groupPosition, ListEditModeImp.EditListImpHandler handler, boolean actionCheck){
			mSelectManager = selectManager;
			mAdapterInterface = adapterInterface;
			mGroupPosition = groupPosition;
			mHandlerRef = new WeakReference<ListEditModeImp.EditListImpHandler>(handler);
			mSelectCount = -1;
			mActionCheck = actionCheck;
		}
		@Override
		public void run() {
			if(mHandlerRef.get()!=null){
				// The cursor lock is held across the whole select or unselect, so these reads of
				// the list cursor do not interleave with other code synchronizing on the same
				// lock.
				synchronized(mAdapterInterface.getCursorLock()){
					if(mActionCheck){
						mSelectCount = mSelectManager.select(mAdapterInterface.getListInfo(), mAdapterInterface.getListCursor(), mGroupPosition, mAdapterInterface.getCursorLock());
					}else{
						mSelectManager.unselect(mAdapterInterface.getCategoryType(), mAdapterInterface.getListCursor(), mGroupPosition, mAdapterInterface.getCursorLock());						
					}
				}
				mHandlerRef.get().obtainMessage(ListEditModeImp.EditListImpHandler.EVENT_GROUP_SELECT_DONE,mSelectCount,mSelectCount).sendToTarget();
			}
		}		
	}
	/**
	 * Expands the selected entries to items and posts them with EVENT_SELECT_PLAY_COMPLETE. The
	 * category's edit mode goes in arg1 so the handler can choose between saving a queue and
	 * normal playback.
	 */
	static class MassSelectPlayTask implements Runnable{
		LibraryCategoryInfo mListInfo;
		SelectManager mSelectManager;
		final Collection<SelectManager.SelectInfo> mSelectList;
		MusicDBManager mDBInterface;
		EditListImpHandler mHandler;
		
		public MassSelectPlayTask(LibraryBase libraryBase, EditListImpHandler handler, LibraryCategoryInfo listInfo){
			mListInfo = listInfo;
			mSelectManager = SelectManager.getInstance(libraryBase.getActivity(),listInfo.getSelectionManagerType());
			// The selected parent list is fetched when the task is built, on the caller's thread;
			// run only expands it to items.
			mSelectList = mSelectManager.getSelectedParentList(listInfo.getCategoryType());
			mDBInterface = libraryBase.getDBInterface();
			mHandler = handler;
		}
		
		@Override
		public void run() {
			long startTime = System.currentTimeMillis();
			ArrayList<MusicItemInfo> plyLists = mSelectManager.getSelectedContentsInfoList(mSelectList,false);	
			MusicLibraryUtils.guarentee1SecSleep(startTime);
			mHandler.sendHandlerMessage(ListEditModeImp.EditListImpHandler.EVENT_SELECT_PLAY_COMPLETE,mListInfo.getEditMode(),0,plyLists);			
		}		
	}
	static class MassSelectShareTask implements Runnable{
		LibraryCategoryInfo mListInfo;
		SelectManager mSelectManager;
		final Collection<SelectManager.SelectInfo> mSelectList;
		MusicDBManager mDBInterface;
		EditListImpHandler mHandler;
		
		public MassSelectShareTask(LibraryBase libraryBase,EditListImpHandler handler, LibraryCategoryInfo listInfo){
			mListInfo = listInfo;
			mSelectManager = SelectManager.getInstance(libraryBase.getActivity(), listInfo.getSelectionManagerType());
			mSelectList = mSelectManager.getSelectedParentList(listInfo.getCategoryType());
			mDBInterface = libraryBase.getDBInterface();
			mHandler = handler;
		}
		
		@Override
		public void run() {
			long startTime = System.currentTimeMillis();
			ArrayList<Uri> uris = SelectManager.getSelectedUriLists(mSelectList, true);
			String mimeType = "audio/*";			
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
			sendIntent.putExtra(Intent.EXTRA_STREAM, uris);
			sendIntent.setType(mimeType);
			sendIntent.putExtra("exit_on_sent", true);
			MusicLibraryUtils.guarentee1SecSleep(startTime);
			mHandler.sendHandlerMessage(ListEditModeImp.EditListImpHandler.EVENT_SELECT_SHARE_COMPLETE,uris.size(),0,sendIntent);
		}		
	}
	/**
	 * Deletes the selected entries through the DB interface. It posts the count as both arg1 and
	 * arg2 with the selection as obj; the handler treats any count above 0 as success.
	 */
	static class MassDeleteTask implements Runnable{
		SafeBoxManager mSecretBoxManager;
		LibraryCategoryInfo mListInfo;
		SelectManager mSelectManager;		
		final Collection<SelectManager.SelectInfo> mGroupList;
		MusicDBManager mDBInterface;
		EditListImpHandler mHandler;
		
		public MassDeleteTask(LibraryBase libraryBase,EditListImpHandler handler, LibraryCategoryInfo listInfo){
			mListInfo = listInfo;
			mSelectManager = SelectManager.getInstance(libraryBase.getActivity(), listInfo.getSelectionManagerType());
			mGroupList = mSelectManager.getSelectedParentList(listInfo.getCategoryType());
			mDBInterface = libraryBase.getDBInterface();
			mHandler = handler;
		}		
		
		@Override
		public void run() {
			int deleteCount = 0;
			long startTime = System.currentTimeMillis();
			deleteCount = mDBInterface.deleteSongs(mListInfo, mGroupList );
			MusicLibraryUtils.guarentee1SecSleep(startTime);
			mHandler.sendHandlerMessage(ListEditModeImp.EditListImpHandler.EVENT_DELETE_COMPLETE,deleteCount,deleteCount,mGroupList);
		}		
	}
	/**
	 * Adds the selection to the now-playing queue or to a playlist. mFlag picks the playlist
	 * completion event: 2 (from the save-playlist question) sends EVENT_ADD_AND_EXIT and any other
	 * value sends EVENT_ADD_COMPLETE. arg2 carries the playlist id so the handler can remove a
	 * newly created playlist when adding fails.
	 */
	static class MassAddPlaylistTask implements Runnable{
		LibraryBase mListFragment;
		final int mFlag;
		LibraryCategoryInfo mListInfo;
		int mEditPlaylistID;
		SelectManager mSelectManager;
		Collection<SelectManager.SelectInfo> mSelected;
		EditListImpHandler mHandler;
		MusicDBManager mDBInterface;
		
		public MassAddPlaylistTask(LibraryBase listFragment,EditListImpHandler handler, MusicDBManager dbManager, LibraryCategoryInfo listInfo, int flag){
			mListFragment = listFragment;
			mFlag = flag;
			mListInfo = listInfo;
			// Taken at construction; in create mode run replaces it with the id returned by
			// makePlaylist.
			mEditPlaylistID = listInfo.getEditPlaylistID();		
			mSelectManager = SelectManager.getInstance(listFragment.getActivity(),listInfo.getSelectionManagerType());
			mSelected = mSelectManager.getSelectedParentList(listInfo.getCategoryType());
			mHandler = handler;	
			mDBInterface = dbManager;
		}
		 
		/**
		 * Returns a status code read by EVENT_ADD_NOWPLAYING_COMPLETE. 0 means the count of new
		 * items equals the count of selected entries and 1 means it differs. 2 means every item is
		 * already queued, 3 means no service or nothing selected, and 4 means a RemoteException.
		 */
		private synchronized int addToNowplayingList(LibraryCategoryInfo listInfo, Collection<SelectManager.SelectInfo> selectedList) {
			IMusicPlaybackService service = mListFragment.getService();
			if (service != null && selectedList != null && selectedList.size() > 0) {
				try {
					// Maps each queued audio id to its queue index; only key presence is used, to
					// skip items already in the queue.
					HashMap<Long, Integer> searchTable = new HashMap<Long, Integer>();
					ArrayList<MusicItemInfo> newAddArrList = new ArrayList<MusicItemInfo>();
		            MusicItemInfo[] originalList = MusicLibraryUtils.fromServiceItems(service.getQueue());
		            for(int i = 0 ; originalList != null && i < originalList.length; i++){
		            	//본곡 등록정보 해시테이블 만들기
		            	searchTable.put(originalList[i].getAudioID(), i);
		            }
		            for(SelectManager.SelectInfo parentInfo: selectedList){
		            	// A group entry contributes each of its selected children and a plain
		            	// entry contributes itself. Each item is cloned before it is queued.
		            	if(parentInfo instanceof SelectManager.GroupSelectInfo){
		            		SelectManager.GroupSelectInfo groupInfo = (SelectManager.GroupSelectInfo) parentInfo;
		            		Collection<SelectManager.ContentSelectInfo> childContentsList = SelectManager.getSelectedChildList(groupInfo.mChildTable);
		            		for(SelectManager.ContentSelectInfo childContentsInfo: childContentsList){
		            			if(!searchTable.containsKey(childContentsInfo.audioID)){
		            				newAddArrList.add(childContentsInfo.mCntInfo.clone());//신규 등록항목을 배열에 추가
		            				MLog.i("adding:" + childContentsInfo.mCntInfo.toString());
		            			}
		            		}
		            	}else{
		            		SelectManager.ContentSelectInfo contentsInfo =(SelectManager.ContentSelectInfo)parentInfo;
		            		if(!searchTable.containsKey(contentsInfo.audioID)){
		            			newAddArrList.add(contentsInfo.mCntInfo.clone()); //신규 등록항목을 배열에 추가
		            			MLog.i("adding:" + contentsInfo.mCntInfo.toString());
		            		}
		            	}
		            }
		            searchTable.clear();
		            if(newAddArrList.size() > 0){            	
		            	MusicItemInfo[] arrItemList = newAddArrList.toArray(new MusicItemInfo[newAddArrList.size()]);
		            	// Passes mode 3 to enqueue. When the queue was empty before this call,
		            	// pause is called right after.
		            	service.enqueue(MusicLibraryUtils.toServiceItems(arrItemList), 3);
		            	if(originalList== null || originalList.length==0){
		            		service.pause();
		            	}		          		            
			            newAddArrList.clear();
			            // Selected entries are counted as parents and new items as songs. Example:
			            // one album entry with 10 new songs gives 10 != 1, so 1; two new songs
			            // selected gives 2 == 2, so 0. The handler treats 0 and 1 alike.
			            return (arrItemList.length != selectedList.size()?1:0);
		            }else{
		            	newAddArrList.clear();
		            	return 2;//모두다 이이미 등록되어있음..
		            }
				} catch (RemoteException e) {
					e.printStackTrace();
					return 4; //ret error
				}
			}
			return 3;//param error
		}

		@Override
		public void run() {
			int result;
			long startTime = System.currentTimeMillis();
			// Now-playing edit mode takes the queue path; every other mode writes to a playlist.
			if(mListInfo.isEditMode(MUSICLIB_EDITMODE_EDITNOWPLAYING)){
				result = addToNowplayingList(mListInfo,mSelected);				
				MusicLibraryUtils.guarentee1SecSleep(startTime);
				mHandler.sendHandlerMessage(ListEditModeImp.EditListImpHandler.EVENT_ADD_NOWPLAYING_COMPLETE,result,mEditPlaylistID,mSelected);
			}else{
				if(mListInfo.isCreatePlaylist()){ //플레이리스트 신규 작성
					//신규작성 플레이리스트
					mEditPlaylistID = mDBInterface.makePlaylist(mListInfo.getCategoryType(),mListInfo.getEditPlaylistName());				
				}		
				// A non-positive id, whether stored or returned by makePlaylist, yields
				// RESULT_PLAYLIST_ERROR without inserting anything.
				if(mEditPlaylistID > 0){
					// Cloud categories use a separate insert that also takes the category type.
					if (mListInfo.isUplusBoxCategory()) {
						result = mDBInterface.insertCloudPlaylistSongs(mListInfo.getCategoryType(),mEditPlaylistID, mSelected);
					} else {
						result = mDBInterface.insertPlaylistSongs(mEditPlaylistID, mSelected);
					}				
				}else{
					result = MusicDBManager.RESULT_PLAYLIST_ERROR;
				}			
				MusicLibraryUtils.guarentee1SecSleep(startTime);
				if(mFlag == 2) {
					mHandler.sendHandlerMessage(ListEditModeImp.EditListImpHandler.EVENT_ADD_AND_EXIT,result,mEditPlaylistID,mSelected);
				} else {
					mHandler.sendHandlerMessage(ListEditModeImp.EditListImpHandler.EVENT_ADD_COMPLETE,result,mEditPlaylistID,mSelected);
				}
			}
		}		
	}
	/**
	 * Saves a reordered playlist from a snapshot of the on-screen cursor. The result is 4 when the
	 * copy is null and 6 when the order matches the stored list. Otherwise it is whatever
	 * saveReAraangedList returns, and the handler treats 0 as saved.
	 */
	static class MassRearrangeTask implements Runnable{
		Cursor mCursor = null;
		Object mCursorLock = null;
		LibraryCategoryInfo mListInfo;
		int mPlaylistID;
		int mCateogry;
		MusicDBManager mMusicDBManager;
		EditListImpHandler mHandler;
		public MassRearrangeTask(ListEditModeImp editModeImp, Cursor cursor, LibraryCategoryInfo listInfo){
			mListInfo = listInfo;
			mPlaylistID = listInfo.getEditPlaylistID();
			mCursorLock= editModeImp.getCursorLock();
			mMusicDBManager = editModeImp.getDBInterface();
			// The copy is made under the cursor lock on the calling thread, before the task is
			// queued, so the save does not read the live list cursor.
			mCursor = MusicDBInfo.CopyCursor(cursor, mCursorLock);
			mHandler = editModeImp.getHandler();
			mCateogry = listInfo.getCategoryType();
		}
		@Override
		public void run() {
			int result = 4;
			long startTime = System.currentTimeMillis();
			if(mCursor != null){
				if(checkChanged(mCursor)){
					result = mMusicDBManager.saveReAraangedList(mCateogry, mPlaylistID ,mCursor);
				}else{
					result=6;
				}
			}
			MusicLibraryUtils.guarentee1SecSleep(startTime);
			if(mHandler != null){
				mHandler.obtainMessage(ListEditModeImp.EditListImpHandler.EVENT_REARRANGE_COMPLETE,mCateogry,0, Integer.valueOf(result)).sendToTarget();
			}
		}
		/**
		 * Queries the stored list and compares media ids row by row up to the shorter count,
		 * returning true at the first mismatch. Example: stored A,B,C and new A,C,B differ at row
		 * 1, so true. Stored A,B,C and new A,B match over two rows, so false. The query cursor is
		 * closed in finally.
		 */
		private boolean checkChanged(Cursor newCursor) {
			boolean changed = true;
			Cursor originalCursor = mMusicDBManager.queryList(mCateogry, -1,1000, String.valueOf(mPlaylistID), true);
			try {
				for(int i = 0 ; i < Math.min(newCursor.getCount(), originalCursor.getCount()) ; ++i) {
					newCursor.moveToPosition(i);
					originalCursor.moveToPosition(i);
					long newAudioID = MusicDBInfo.getMediaID(mCateogry, newCursor);
					long originalAudioID = MusicDBInfo.getMediaID(mCateogry, originalCursor);
					if(newAudioID != originalAudioID) {
						return changed;
					}
				}
			} finally {
				originalCursor.close();
			}
			return false;
		}
	}
	/**
	 * Applies each task's result on the Looper bound at construction. As an inner class it reads
	 * and writes the fragment's fields directly.
	 */
	public class EditListImpHandler extends Handler {
		/**
		 * Event codes run consecutively from 0; EVENT_EDITLIST_HANDLER_MAX is one past the last
		 * and bounds the name lookup in handleMessage.
		 */
		public static final int EVENT_EDITLIST_HANDLER_BASE = 0;
		public static final int EVENT_ADD_COMPLETE = EVENT_EDITLIST_HANDLER_BASE;
		public static final int EVENT_ADD_AND_EXIT = EVENT_ADD_COMPLETE+1;		
	
		public static final int EVENT_DELETE_COMPLETE = EVENT_ADD_AND_EXIT+1;
		public static final int EVENT_REARRANGE_COMPLETE = EVENT_DELETE_COMPLETE+1;
		public static final int EVENT_SELECT_SHARE_COMPLETE = EVENT_REARRANGE_COMPLETE+1;		
		public static final int EVENT_SELECT_PLAY_COMPLETE = EVENT_SELECT_SHARE_COMPLETE+1;		
		public static final int EVENT_SELECT_ALL = EVENT_SELECT_PLAY_COMPLETE+1;
		public static final int EVENT_GROUP_SELECT_DONE = EVENT_SELECT_ALL+1;
		public static final int EVENT_FREE_LOCK_BUTTON = EVENT_GROUP_SELECT_DONE+1;		
		public static final int EVENT_ADD_NOWPLAYING_COMPLETE = EVENT_FREE_LOCK_BUTTON+1;
		public static final int EVENT_MOVE_TO_SECRETBOX_COMPLETE = EVENT_ADD_NOWPLAYING_COMPLETE + 1;
		
		public static final int EVENT_EDITLIST_HANDLER_MAX = EVENT_MOVE_TO_SECRETBOX_COMPLETE + 1;
		
		/**
		 * Indexed by what minus the base, so its order must follow the constants above: 11 names
		 * for codes 0 to 10.
		 */
		private final String[] event_string_table = {
				"EVENT_ADD_COMPLETE",
				"EVENT_ADD_AND_EXIT",
				"EVENT_DELETE_COMPLETE",
				"EVENT_REARRANGE_COMPLETE",
				"EVENT_SELECT_SHARE_COMPLETE",
				"EVENT_SELECT_PLAY_COMPLETE",
				"EVENT_SELECT_ALL",
				"EVENT_GROUP_SELECT_DONE",
				"EVENT_FREE_LOCK_BUTTON",
				"EVENT_ADD_NOWPLAYING_COMPLETE",
				"EVENT_MOVE_TO_SECRETBOX_COMPLETE"
		};
		
		/**
		 * Removes every pending message and callback from the fragment's handler, including
		 * delayed lock releases.
		 */
		public void clearMessage(){
			MLog.d(EDITMODE_IMP_TAG,"EditListImpHandler clearMessage()");
			if(mEditListImpHandler != null){
				mEditListImpHandler.removeCallbacksAndMessages(null);			
			}
		}	
		/**
		 * Posts through the fragment's handler field and drops the message when that field is
		 * null.
		 */
		protected void sendHandlerMessage(int what, int arg1,int arg2, Object obj){			
			if(mEditListImpHandler != null){
				mEditListImpHandler.sendMessage(mEditListImpHandler.obtainMessage(what, arg1, arg2, obj));
			}
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);		
			// The range check keeps the name lookup in bounds for codes outside this handler's
			// set.
			if(mListInfo != null && msg.what >= EVENT_EDITLIST_HANDLER_BASE && msg.what < EVENT_EDITLIST_HANDLER_MAX){	
				MLog.d(EDITMODE_IMP_TAG, "EditListImpHandler " + mListInfo.getCategoryString() + " handleMessage:"+ event_string_table[msg.what - EVENT_EDITLIST_HANDLER_BASE] + "("+msg.what+") arg1:" + msg.arg1 + " arg2:" + msg.arg2);				
			}
			if(mEditListImpHandler == null)return;
			
			switch(msg.what){
			    	// arg1 is the code from addToNowplayingList. 0 and 1 both mean at least one
			    	// item was queued, 2 means all were duplicates, 3 means no service or empty
			    	// selection, and anything else is a failure. The selection is cleared first,
			    	// so updateCheckedState shows the list unchecked.
			    	case EVENT_ADD_NOWPLAYING_COMPLETE:
			    		mSelectManager.clear(mListInfo.getCategoryType());
					    if(mDialog != null){
					    	mDialog.dismissAllowingStateLoss();
					    }					    
					    updateCheckedState();					   
					    if(msg.arg1 == 0){
					    	getActivity().setResult(MUSICLIB_PLAYLIST_SAVE_CLEAR_OK);
					    	showToastAndProcess(DIALOG_I_PLAYLIST_SAVED,R.string.popupNowplayingAdded,null);
					    }else if(msg.arg1 == 1){
					    	getActivity().setResult(MUSICLIB_PLAYLIST_SAVE_CLEAR_OK);
					    	showToastAndProcess(DIALOG_I_PLAYLIST_SAVED,R.string.popupNowplayingAdded,null);
					    }else if(msg.arg1 == 2){
					    	getActivity().setResult(1);
					    	showToastAndProcess(DIALOG_I_DO_NOTHING,R.string.popupPlaylistDuplicationError,null);
					    }else if(msg.arg1 == 3){
					    	getActivity().setResult(1);
					    	showToastAndProcess(DIALOG_I_DO_NOTHING,R.string.popupNoneAddPlaylist,null);
					    }else{
							getActivity().setResult(1);
					    	showToastAndProcess(DIALOG_I_ERROR_QUIT,R.string.popupFailToAddPlaylist,null);
					    }					    
			    		break;
			    	case EVENT_ADD_COMPLETE:
					    mSelectManager.clear(mListInfo.getCategoryType());
					    if(mDialog != null){
					    	mDialog.dismissAllowingStateLoss();
					    }
					    
					    updateCheckedState();
					    
					    MLog.i(EDITMODE_IMP_TAG, "mCreateList:" + mListInfo.isCreatePlaylist() + " mMessage.arg1:" + msg.arg1);					    
					    // Create mode compares arg1 with literal codes, and 0 or 1 counts as
					    // created. For 3 or any other value, the new playlist whose id is in arg2
					    // is removed through deleteGroupOnly when that id is positive.
					    if(mListInfo.isCreatePlaylist() == true){		
					    	if(msg.arg1 == 0 || msg.arg1 == 1){
					    		getActivity().setResult(3);
					    		showToastAndProcess(DIALOG_I_PLAYLIST_CREATED, R.string.popupPlaylistCreated,null);
					    	}else if(msg.arg1 == 3){//param error || not selected_item
					    		getActivity().setResult(4);
					    		showToastAndProcess(DIALOG_I_DO_NOTHING, R.string.popupNoneAddPlaylist,null);		
					    		if(msg.arg2 > 0){
					    			getDBInterface().deleteGroupOnly(6, String.valueOf(msg.arg2),true);
					    		}
					    	}else{//finally, error
					    		getActivity().setResult(4);
					    		showToastAndProcess(DIALOG_I_ERROR_QUIT, R.string.popupFailToMakePlaylist,null);
					    		if(msg.arg2 > 0){
					    			getDBInterface().deleteGroupOnly(6, String.valueOf(msg.arg2),true);
					    		}
					    	}					    	
					    }else{ //플레이 리스트 수정모드임..
					    	// Edit mode compares with MusicDBManager result constants. Both
					    	// success variants save and finish; a duplication error or nothing to
					    	// add keeps the screen open.
					    	if(msg.arg1 == MusicDBManager.RESULT_PLAYLIST_SUCCESS){
					    		getActivity().setResult(MUSICLIB_PLAYLIST_SAVE_CLEAR_OK);
					    		showToastAndProcess(DIALOG_I_PLAYLIST_SAVED, R.string.popupPlaylistChangeSaved,null);		
					    	}else if(msg.arg1 == MusicDBManager.RESULT_PLAYLIST_SUCCESS_DUPLICATION){
					    		getActivity().setResult(MUSICLIB_PLAYLIST_SAVE_CLEAR_OK);
					    		showToastAndProcess(DIALOG_I_PLAYLIST_SAVED, R.string.popupPlaylistChangeSaved,null);
					    	}else if(msg.arg1 == MusicDBManager.RESULT_PLAYLIST_ERROR_DUPLICATION){
					    		getActivity().setResult(1);
					    		showToastAndProcess(DIALOG_I_DO_NOTHING, R.string.popupPlaylistDuplicationError,null);
					    	}else if(msg.arg1 == MusicDBManager.RESULT_PLAYLIST_NONE_TOADD){
					    		getActivity().setResult(1);
					    		//플레이 리스트 이지만 신규생성하는 모드가 아님
						    	showToastAndProcess(DIALOG_I_DO_NOTHING, R.string.popupNoneAddPlaylist,null);		
					    	}else{
					    		getActivity().setResult(1);
					    		showToastAndProcess(DIALOG_I_ERROR_QUIT, R.string.popupFailToAddPlaylist,null);
					    	}
					    }					    
			    		break;
				// Reached from the save-playlist question. Success, duplicate success and
				// nothing-to-add all report the playlist as created. Any other result removes the
				// playlist in arg2 if its id is positive.
				case EVENT_ADD_AND_EXIT:					
					mSelectManager.clear(mListInfo.getCategoryType());
					if (mDialog != null) {
						mDialog.dismissAllowingStateLoss();
					}
					updateCheckedState();					    
				    if(msg.arg1 == MusicDBManager.RESULT_PLAYLIST_SUCCESS || msg.arg1 == MusicDBManager.RESULT_PLAYLIST_SUCCESS_DUPLICATION || msg.arg1 == MusicDBManager.RESULT_PLAYLIST_NONE_TOADD){
				    	showToastAndProcess(DIALOG_I_PLAYLIST_CREATED, R.string.popupPlaylistCreated,null);
				    	getActivity().setResult(3);

				    }else{
				    	showToastAndProcess(DIALOG_I_ERROR_QUIT, R.string.popupFailToMakePlaylist,null);
				    	getActivity().setResult(4);
				    	if(msg.arg2 > 0){
				    		getDBInterface().deleteGroupOnly(6, String.valueOf(msg.arg2),true);
				    	}
				    }					    
				    break;					
			    	// Success and failure both use DIALOG_I_DELETED_REMOVED, so the activity
			    	// finishes either way. Playlist-song categories use remove wording instead of
			    	// delete.
			    	case EVENT_DELETE_COMPLETE:
			    		mSelectManager.clear(mListInfo.getCategoryType());
					    if(mDialog != null){
					    	mDialog.dismissAllowingStateLoss();
					    }					    
					    if(msg.arg1 > 0){			    	
					    	if(!mListInfo.isCategory(MUSICLIB_CATEGORY_PLAYLIST_SONG)&& !mListInfo.isCategory(MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST_SONG)){
					    		showToastAndProcess(DIALOG_I_DELETED_REMOVED, R.string.popupDeleted, null);
					    	}else{
					    		showToastAndProcess(DIALOG_I_DELETED_REMOVED, R.string.popupPlaylistChangeSaved, null);//플레이리스트
					    	}
					    }else{
					    	if(!mListInfo.isCategory(MUSICLIB_CATEGORY_PLAYLIST_SONG)&& !mListInfo.isCategory(MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST_SONG)){
					    		showToastAndProcess(DIALOG_I_DELETED_REMOVED, R.string.popupDeleteFail, null);
					    	}else{
					    		showToastAndProcess(DIALOG_I_DELETED_REMOVED, R.string.popupRemoveFail, null);//플레이리스트
					    	}
					    }					    
			    		break;
			    	// obj carries MassRearrangeTask's result code. Dialog ids 343 and 347 are not
			    	// among those showToastAndProcess finishes on, so the screen stays open after
			    	// a reorder.
			    	case EVENT_REARRANGE_COMPLETE:
			    		if(mDialog != null){
			    			mDialog.dismissAllowingStateLoss();
			    		}
			    		if(msg.obj!=null){
			    			int fRet = (Integer) msg.obj;
			    			if (fRet == 0) {
								showToastAndProcess(343, R.string.popupSaved, null);
							}else if(fRet == 6){
								showToastAndProcess(347, R.string.popupNoRearranged, null);
							}else{
								showToastAndProcess(347, R.string.popupFail, null);
							}
			    		}else{
			    			showToastAndProcess(347, R.string.popupFail, null);
			    			MLog.e(EDITMODE_IMP_TAG," Coding 오류. 확인해보세요.   ");			    			
			    		}
			    		
			    		break;
			    	// arg1 is the URI count. Example: 1 to 700 URIs opens a chooser and finishes;
			    	// 701 or more shows the exceed-count message; 0 shows nothing selected. The
			    	// selection was cleared above, so the refresh shows no checks.
			    	case EVENT_SELECT_SHARE_COMPLETE:			    		
			    		mSelectManager.clear(mListInfo.getCategoryType());
			    		if(mDialog != null){
			    			mDialog.dismissAllowingStateLoss();
			    		}			    		
			    		if(msg.arg1 > 0 && msg.arg1 <= 700){
			    			if(getActivity() != null){
			    				if(msg.obj != null){
				    				Intent intet = Intent.createChooser((Intent)msg.obj, getString(R.string.QMenuSend));	
				    				MLog.e("msg.intet:"+intet);	
				        			startActivity(intet);		        		
				    			}
			    				getActivity().finish();
			    			}			    			
			    		}else if(msg.arg1 > 700){
			    			showToastAndProcess(DIALOG_I_DO_NOTHING, R.string.popupFailToSendCausebyExceedCount, null);			    			
			    			updateCheckedState();
			    		}else{
			    			showToastAndProcess(DIALOG_I_DO_NOTHING, R.string.popupNoneSelectToShare, null);			    			
			    			updateCheckedState();
			    		}
			    		break;
			    	// arg1 holds the edit mode from MassSelectPlayTask. When it equals 1012 the
			    	// items are saved through saveDLNAQueue and startMediaLink is called;
			    	// otherwise they are played through PlayInterfaceImp. The activity finishes in
			    	// every case, including an empty list.
			    	case EVENT_SELECT_PLAY_COMPLETE:
			    		mSelectManager.clear(mListInfo.getCategoryType());
			    		if(mDialog != null){
			    			mDialog.dismissAllowingStateLoss();
			    		}			    		
			    		if(msg.obj != null){
			    			@SuppressWarnings("unchecked")
							ArrayList<MusicItemInfo> cntsList = (ArrayList<MusicItemInfo>)msg.obj;
			        		if(getActivity() != null) {
			        			if(cntsList.size() > 0) {
			        				MusicItemInfo[] cntsArray = cntsList.toArray(new MusicItemInfo[cntsList.size()]);
			        				if(msg.arg1 == 1012){
			        					if(cntsArray != null && cntsArray.length > 0){
			        						MusicQueueDBManager.saveDLNAQueue(getActivity(), MusicLibraryUtils.toServiceItems(cntsArray), cntsArray.length);
			        						MusicLibraryUtils.startMediaLink(getActivity(), 0, 0);
			        					}			        					
			        				}else{
			        					PlayInterfaceImp.runPlayerPlayback(getActivity(), mListFragment.getService(), mListInfo.getCategoryType(),cntsArray,0,true);
			        				}			        				
			        			}
			        		} 
			    		}
			    		getActivity().finish();
				    	break;
			    	// arg1 is GroupSelectTask's count; only 0 shows the empty-list message, so an
			    	// unselect (-1) just refreshes.
			    	case EVENT_GROUP_SELECT_DONE:
			    		if(msg.arg1 == 0){			    			
				    		showToastAndProcess(DIALOG_I_DO_NOTHING, R.string.popupEmptyList, null);	    			
				    	}
			    		updateCheckedState();
			    		break;
			    	// setButtonLock with time 0 releases the lock that the select-all menu item
			    	// took for up to 5000 ms. It also cancels the pending delayed release, so
			    	// actions work again as soon as selection ends.
			    	case EVENT_SELECT_ALL:
			    		if(mDialog != null){
			    			mDialog.dismissAllowingStateLoss();
			    		}
			    		
				    	if(msg.arg1 == 0 ){			    			
				    		showToastAndProcess(DIALOG_I_DO_NOTHING, R.string.popupEmptyList, null);
				    	}    
				    	updateCheckedState();
				    	setButtonLock(0, 48L);	    			
				    	break;
			    	// Delayed release posted by setButtonLock; obj is the mask whose bits are
			    	// cleared.
			    	case EVENT_FREE_LOCK_BUTTON:
			    		if(msg.obj != null){
			    			MLog.v(EDITMODE_IMP_TAG,"-MASK:"+Long.toBinaryString(mLockMask)+" CLEAR MASK:"+Long.toBinaryString((Long)msg.obj));
			    			mLockMask = MusicLibraryUtils.clearMask(mLockMask, (Long)msg.obj);
			    			MLog.v(EDITMODE_IMP_TAG,"=MASK:"+Long.toBinaryString(mLockMask));
			    		}
			    		break;
			    	// arg1 is the transferred count and arg2 a return code. The selection is
			    	// cleared only when something moved, -1 shows a no-space message, and the
			    	// activity finishes in every case.
			    	case EVENT_MOVE_TO_SECRETBOX_COMPLETE:
						int transferCount = msg.arg1;
						int ret = msg.arg2;
						if(transferCount > 0) {
							mSelectManager.clear(mListInfo.getCategoryType());
						}
						if(mDialog != null){
			    			mDialog.dismissAllowingStateLoss();
			    		}
						if(ret == -1) {
							showToastAndProcess(0,R.string.popupNoSpaceToMove,null);
						}
						getActivity().finish();						
						break;
			}
		}		
	}
	
	/**
	 * Receives answers from dialogs opened by askDialog and askConfirmDialog, keyed by the
	 * DIALOG_Q_* id. Both buttons first dismiss the tracked dialog.
	 */
	SkyDialogFragment.OnDialogQuestionCallback mOnDialogQuestionCallback = new SkyDialogFragment.OnDialogQuestionCallback() {
		@Override
		public void onDialogNoSelected(DialogInterface dialog,int dialogId, Object v) {
			if(mDialog != null) mDialog.dismissAllowingStateLoss();
			switch(dialogId){
				// Declining to save a new playlist still clears the selection, sets result 1 and
				// closes the screen.
				case DIALOG_Q_SAVE_PLAYLIST:
					mSelectManager.clear(mListInfo.getCategoryType());
		    		//Cancel 버튼의 경우에도.... 
		    		getActivity().setResult(1);
		    		getActivity().finish();
					break;
			}
		}
		@Override
		public void onDialogYesSelected(DialogInterface dialog, int dialogId, Object v) {
			if(mDialog != null) mDialog.dismissAllowingStateLoss();
			
			switch(dialogId){
				// Here the delete runs only after confirmation. The progress dialog replaces
				// mDialog and is dismissed by EVENT_DELETE_COMPLETE.
				case DIALOG_Q_DELETE:
				case DIALOG_Q_DELETE_ALL:
					ExecutorServiceAllocHelper.getExecutor().execute(new MassDeleteTask(mListFragment, mEditListImpHandler, mListInfo));
					mDialog = SkyDialogFragment.showSavingPopupList(getActivity(), R.string.progressTitleDelete, R.string.progressDeleting);
					break;
				// Restore hands the selection to TransferService and closes the screen without
				// waiting for any result.
				case DIALOG_Q_RESTORE_SAFEBOX:
					TransferService.transferSelectedContentsFromSafeBox(getActivity(), mSelectManager.getSelectedParentList(mListInfo.getCategoryType()));
					getActivity().finish();
					break;
				case DIALOG_Q_SAVE_PLAYLIST:
					// The result is set before the task runs; EVENT_ADD_AND_EXIT then sets 3 or 4.
					getActivity().setResult(MUSICLIB_PLAYLIST_SAVE_CLEAR_OK);
					MassAddPlaylistTask task = new MassAddPlaylistTask(mListFragment,mEditListImpHandler, getDBInterface(), mListInfo,2);
					ExecutorServiceAllocHelper.getExecutor().execute(task);
					mDialog = SkyDialogFragment.showSavingPopupList(getActivity(), R.string.progressTitleAdd, R.string.progressAdding);
					break;
			}
		}		
	};
		
	/**
	 * Bits of menu actions that are currently locked; changed only through setButtonLock and
	 * EVENT_FREE_LOCK_BUTTON.
	 */
	long mLockMask = 0; 
	/**
	 * Debounces menu actions and returns whether checkMask reported the mask as set before the
	 * call; callers proceed only on false. With lockTime above 0 and the mask not set, it sets the
	 * bits and posts a release after lockTime ms, replacing any pending release for that mask.
	 * With lockTime 0 it clears the bits and cancels any pending release. A positive lockTime on a
	 * set mask changes nothing.
	 */
	protected boolean setButtonLock(int lockTime, long mask){
		boolean mBackup = MusicLibraryUtils.checkMask(mLockMask, mask);
		MLog.v(EDITMODE_IMP_TAG,"lockTime : "+lockTime +" mask:" + mask + " mBackup:"+mBackup);
		if(MusicLibraryUtils.checkMask(mLockMask, mask) == false && lockTime > 0){
			this.mLockMask = MusicLibraryUtils.setMask(mLockMask, mask);		
			if(mEditListImpHandler != null){
				// removeMessages matches obj by reference. Long.valueOf returns cached instances
				// for values from -128 to 127, such as 16 and 48, so this finds a message posted
				// with an equal mask.
				mEditListImpHandler.removeMessages(EditListImpHandler.EVENT_FREE_LOCK_BUTTON, Long.valueOf(mask));
				Message msg = mEditListImpHandler.obtainMessage(EditListImpHandler.EVENT_FREE_LOCK_BUTTON,Long.valueOf(mask));
				mEditListImpHandler.sendMessageDelayed(msg, lockTime);
			}
		}else if(lockTime==0){
			this.mLockMask = MusicLibraryUtils.clearMask(mLockMask, mask);
			if(mEditListImpHandler != null){
				mEditListImpHandler.removeMessages(EditListImpHandler.EVENT_FREE_LOCK_BUTTON, Long.valueOf(mask));
			}
		}
		return mBackup;
	}
	/**
	 * When a new playlist is being created in playlist-edit mode outside a sub-group category,
	 * shows a yes/no save question and returns true; otherwise returns false. The answer arrives
	 * in mOnDialogQuestionCallback as DIALOG_Q_SAVE_PLAYLIST.
	 */
	public boolean checkMakeNullPlaylist()
	{
		boolean result = true;
		MLog.i(EDITMODE_IMP_TAG,"checkMakeNullPlaylist mCreateList:" + mListInfo.isCreatePlaylist());
		if(mListInfo.isEditMode(MUSICLIB_EDITMODE_EDITPLAYLIST) && mListInfo.isCreatePlaylist() && mListInfo.isSubGroupCategory() == false){		
			mDialog = askDialog(R.string.Save, R.string.popupQSavePlaylist,DIALOG_Q_SAVE_PLAYLIST);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		}else{
			result =false;
		}
    	return result;
	}
	
	/**
	 * Asks the list to redraw its check marks by posting a message to its handler. Any pending
	 * copy is removed first, so repeated calls before it is handled collapse into one refresh.
	 * Grid, cloud and other lists use different handlers or message codes. Nothing happens when
	 * the list's mListHandler is null, even for the cloud list.
	 */
	public void updateCheckedState(){
		//메소드 수행 목표는.. 선택 해제 또는 전체 선택후에   
		if(mListFragment.mListHandler != null){
			if(mListFragment instanceof LibraryGridEdit){
				mListFragment.mListHandler.removeMessages(14);
				mListFragment.mListHandler.sendEmptyMessage(14);
			}else if(mListFragment instanceof LibraryListCloudEdit){
				Handler handler = ((LibraryListCloudEdit)mListFragment).getCloudEditListHandler();
				if(handler != null){
					handler.removeMessages(106);
					handler.sendEmptyMessage(106);
				}
			}
			else{
				mListFragment.mListHandler.removeMessages(15);
				mListFragment.mListHandler.sendEmptyMessage(15);
			}
		}	
	}
	/**
	 * With nothing selected, only a message is shown. Otherwise it starts MassAddPlaylistTask with
	 * flag 1, so completion arrives as EVENT_ADD_NOWPLAYING_COMPLETE or EVENT_ADD_COMPLETE. Its
	 * progress text depends on now-playing mode.
	 */
	public void addPlaylistDone( LibraryCategoryInfo listInfo){
		MLog.i(EDITMODE_IMP_TAG,"addPlaylistDone");
		if(getListCheckState(listInfo.getCategoryType()) == SelectManager.CHECK_STATE_NONE){
			//선택된 목록 없음
			this.showToastAndProcess(DIALOG_I_DO_NOTHING, R.string.popupNoneSelectToAddPlaylist,null);
		}else{
			MassAddPlaylistTask task = new MassAddPlaylistTask(mListFragment,mEditListImpHandler, getDBInterface(), listInfo,1);
			ExecutorServiceAllocHelper.getExecutor().execute(task);
			if(listInfo.isEditMode(MUSICLIB_EDITMODE_EDITNOWPLAYING)){
				mDialog = SkyDialogFragment.showSavingPopupList(getActivity(), R.string.progressTitleAdd, R.string.progressAddNowplaying);
			}else{
				mDialog = SkyDialogFragment.showSavingPopupList(getActivity(), R.string.progressTitleAdd, R.string.progressAdding);
			}
		}
	}	
	/**
	 * Uses remove wording for playlist-song categories and delete wording otherwise. Folder groups
	 * ask for confirmation and delete from the dialog callback; other categories start
	 * MassDeleteTask at once. In the non-folder branch the nothing-selected message always uses
	 * the delete text.
	 */
	void deleteDone(LibraryCategoryInfo listInfo){
		MLog.i(EDITMODE_IMP_TAG,"deleteDone");
		int noneNotiStr = 0;
		int titleRemove = 0;
		int progressRemove = 0;
		if(listInfo.isCategory(MUSICLIB_CATEGORY_PLAYLIST_SONG)|| listInfo.isCategory(MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST_SONG)){
			noneNotiStr = R.string.popupNoneSelectToRemove;
			titleRemove = R.string.progressTitleRemove;
			progressRemove = R.string.progressRemoving;
		}else{
			noneNotiStr = R.string.popupNoneSelectToDelete;
			titleRemove = R.string.progressTitleDelete;
			progressRemove = R.string.progressDeleting;
		}
		if(listInfo.isCategory(MUSICLIB_CATEGORY_GROUP_FOLDER)){
			switch(getListCheckState(listInfo.getCategoryType())){
					case SelectManager.CHECK_STATE_NONE:
						//선택된 목록 없음
						this.showToastAndProcess(DIALOG_I_DO_NOTHING, noneNotiStr,null);
						break;
					case SelectManager.CHECK_STATE_SOME:
					case SelectManager.CHECK_STATE_ALL:						
							mDialog = askConfirmDialog(R.string.Delete, R.string.popupQDelete,DIALOG_Q_DELETE);
						break;
			}
		}else{				
			switch(getListCheckState(listInfo.getCategoryType())){
			case SelectManager.CHECK_STATE_NONE:
				//선택된 목록 없음
				this.showToastAndProcess(DIALOG_I_DO_NOTHING,R.string.popupNoneSelectToDelete,null);
				break;
			case SelectManager.CHECK_STATE_SOME:
			case SelectManager.CHECK_STATE_ALL:
				mDialog = SkyDialogFragment.showSavingPopupList(getActivity(), titleRemove, progressRemove);
				// For the similarity-sort list, the content observer is unregistered before the
				// deletion starts.
				if(mListInfo.isCategory(MUSICLIB_CATEGORY_SIMILARITY_SORT) && mListFragment instanceof LibraryList){
					mListFragment.unRegistContentsObserver(((LibraryList)mListFragment).mMediaProviderUpdate);					
				}					
				ExecutorServiceAllocHelper.getExecutor().execute(new MassDeleteTask(mListFragment, mEditListImpHandler, listInfo));
				break;
			}
		}
	}
	/**
	 * Does nothing when the list has no cursor. Otherwise MassRearrangeTask's constructor
	 * snapshots the cursor, and a progress dialog shows until EVENT_REARRANGE_COMPLETE.
	 */
	void reArrangeDone(LibraryCategoryInfo listInfo){
		MLog.i(EDITMODE_IMP_TAG,"reArrangeDone");		
		Cursor mArrangedCursor = getCursor();
		if(mArrangedCursor != null){
			MassRearrangeTask task =new MassRearrangeTask(this,mArrangedCursor,listInfo);
			ExecutorServiceAllocHelper.getExecutor().execute(task);
			mDialog = SkyDialogFragment.showSavingPopupList(getActivity(), R.string.progressTitleReOrder, R.string.progressReOrderring);
		}
	}
	/**
	 * Starts MassSelectPlayTask only when something is selected; EVENT_SELECT_PLAY_COMPLETE later
	 * finishes the activity.
	 */
	void selectMediaLinkPlayDone(LibraryCategoryInfo listInfo){
		MLog.i(EDITMODE_IMP_TAG,"selectShareDone");
		switch(getListCheckState(listInfo.getCategoryType())){
			case SelectManager.CHECK_STATE_NONE:
				//선택된목록 없음.
				this.showToastAndProcess(DIALOG_I_DO_NOTHING, R.string.popupNoneSelectToPlay,null);
				break;
			case SelectManager.CHECK_STATE_SOME:
			case SelectManager.CHECK_STATE_ALL:
				ExecutorServiceAllocHelper.getExecutor().execute(new MassSelectPlayTask(mListFragment,mEditListImpHandler,listInfo));
				mDialog = SkyDialogFragment.showSavingPopupList(getActivity(), R.string.progressTitleMediaLinkSelectPlay, R.string.progressMediaLinkSelectPlaying);		
				break;	
		 }
	}
	/**
	 * Starts MassSelectShareTask only when something is selected; the share intent is launched
	 * from EVENT_SELECT_SHARE_COMPLETE.
	 */
	void selectShareDone(LibraryCategoryInfo listInfo){
		MLog.i(EDITMODE_IMP_TAG,"selectShareDone");
		switch(getListCheckState(listInfo.getCategoryType())){
			case SelectManager.CHECK_STATE_NONE:
				//선택된목록 없음.
				this.showToastAndProcess(DIALOG_I_DO_NOTHING, R.string.popupNoneSelectToShare,null);
				break;
			case SelectManager.CHECK_STATE_SOME:
			case SelectManager.CHECK_STATE_ALL:
				ExecutorServiceAllocHelper.getExecutor().execute(new MassSelectShareTask(mListFragment,mEditListImpHandler,listInfo));
				mDialog = SkyDialogFragment.showSavingPopupList(getActivity(), R.string.progressTitleShare, R.string.progressSharing);			
				break;	
		 }
	}	
	
	/**
	 * Hands the selection to TransferService to move into the safe box and closes the screen at
	 * once; no task or handler event is involved.
	 */
	void moveToSecretBoxDone(LibraryCategoryInfo listInfo){
		MLog.i(EDITMODE_IMP_TAG,"moveToSecretBoxDone");
		
		switch(getListCheckState(listInfo.getCategoryType())){
			case SelectManager.CHECK_STATE_NONE:
				//선택된목록 없음.
				this.showToastAndProcess(DIALOG_I_DO_NOTHING, R.string.popupNoneSelect, null);
				break;
			case SelectManager.CHECK_STATE_SOME:
			case SelectManager.CHECK_STATE_ALL:
				TransferService.transferSelectedContentsToSafeBox(getActivity(), listInfo, mSelectManager.getSelectedParentList(listInfo.getCategoryType()));
				getActivity().finish();
				break;	
		 }
	}
	
	/**
	 * Restoring asks for confirmation first; DIALOG_Q_RESTORE_SAFEBOX is handled in
	 * onDialogYesSelected.
	 */
	void moveFromSecretBoxDone(LibraryCategoryInfo listInfo){
		MLog.i(EDITMODE_IMP_TAG,"moveFromSecretBoxDone");
		
		switch(getListCheckState(listInfo.getCategoryType())){
			case SelectManager.CHECK_STATE_NONE:
				//선택된목록 없음.
				this.showToastAndProcess(DIALOG_I_DO_NOTHING, R.string.popupNoneSelect, null);
				break;
			case SelectManager.CHECK_STATE_SOME:
			case SelectManager.CHECK_STATE_ALL:
				mDialog = askConfirmDialog(R.string.TitleQRestoreSafeBox, R.string.popupQRestoreSafeBox, DIALOG_Q_RESTORE_SAFEBOX);
				break;	
		 }
	}
	
	/**
	 * Returns true for items this fragment handles and false for unknown items and for media-link
	 * play, whose action still runs. Select all locks for 5000 ms and EVENT_SELECT_ALL releases it
	 * early; unselect all locks for 200 ms. The other locked actions share mask 16 for 300 ms.
	 * Each numeric case id shares its R.id neighbour's branch.
	 */
	public boolean processOptionsMenuInFragment(MenuItem item){

		boolean ret = true;
		switch (item.getItemId()) {
			case R.id.action_select_all:
			case 67108864:
				// The previous dialog is dismissed before the loading dialog replaces mDialog.
				if(!setButtonLock(5000, 48L)){
					if(mDialog != null){
						mDialog.dismissAllowingStateLoss();
					}
					mDialog = SkyDialogFragment.showLoadingPopupList(getActivity(),R.string.progressTitleSelectAll, R.string.progressSelectingAll,false);
					SelectAllTask selectAllTask = new SelectAllTask(mListFragment,mEditListImpHandler,mListInfo);
					ExecutorServiceAllocHelper.getExecutor().execute(selectAllTask);
				}
				break;
			case R.id.action_unselect_all:
			case 134217728:
				if(!setButtonLock(200, 48L)){
					mSelectManager.clear(mListInfo.getCategoryType());
					updateCheckedState();
				}
				break;
			case R.id.action_item_add:
				if(!setButtonLock(300, 16L)){
					addPlaylistDone(mListInfo);
				}
				break;		
			case R.id.action_item_delete:		
				if(!setButtonLock(300, 16L)){
					deleteDone(mListInfo);
				}
				break;	
			case R.id.action_item_done:            
				// The edit-mode test comes first, so outside rearrange mode the lock is never
				// taken.
				if(mListInfo.isEditMode(MUSICLIB_EDITMODE_REARRANGE) && !setButtonLock(300, 16L)){
					reArrangeDone(mListInfo);
				}
				break;
			case R.id.action_item_medialink_select_play:                    
				if(!setButtonLock(300, 16L)){
					selectMediaLinkPlayDone(mListInfo);
				}
				ret = false;
				break;
			case R.id.action_item_select_share:
				if(!setButtonLock(300, 16L)){
					selectShareDone(mListInfo);
				}
				break;
			case R.id.action_item_safebox_import:
			case R.id.action_item_move_to_safebox:
				// Safe-box actions are not debounced and run only in their matching edit modes.
				if((mListInfo.isEditMode(MUSICLIB_EDITMODE_MOVE_TO_SAFEBOX))|| (mListInfo.isEditMode(MUSICLIB_EDITMODE_SAFEBOX_IMPORT))){
					moveToSecretBoxDone(mListInfo);
				}
				break;
			case R.id.action_item_safebox_export:
				if(mListInfo.isEditMode(MUSICLIB_EDITMODE_SAFEBOX_EXPORT))
					moveFromSecretBoxDone(mListInfo);
				break;
			default:
				ret = false;
				break;
		}
		 return ret;
	}
	/**
	 * Yes/no buttons; askConfirmDialog below differs only in its confirm/cancel buttons. Both
	 * dismiss and replace the tracked dialog and answer through mOnDialogQuestionCallback.
	 */
	public SkyDialogFragment askDialog(int title, int msg, int _dialogID){
		if(mDialog != null){
			mDialog.dismissAllowingStateLoss();
		}
		mDialog = SkyDialogFragment.showAskPopupList(getActivity(), title, msg, _dialogID, SkyDialogFragment.DIALOG_BUTTON_TYPE_YES_NO, null,mOnDialogQuestionCallback);
		return mDialog;
	}
	public SkyDialogFragment askConfirmDialog(int title, int msg, int _dialogID){
		if(mDialog != null){
			mDialog.dismissAllowingStateLoss();
		}
		mDialog = SkyDialogFragment.showAskPopupList(getActivity(), title, msg, _dialogID, SkyDialogFragment.DIALOG_BUTTON_TYPE_CONFIRM_CANCEL, null,mOnDialogQuestionCallback);
		return mDialog;
	}
	
	/**
	 * Lets the list fragment show the message, then finishes the activity for the four terminal
	 * ids; DIALOG_I_DO_NOTHING and any other id leave it open.
	 */
	public void showToastAndProcess(int dialogID, int messageId,Object data){
		mListFragment.showToastAndProcess(dialogID, messageId, data);
		switch(dialogID){
			case DIALOG_I_DELETED_REMOVED:
			case DIALOG_I_PLAYLIST_CREATED:
			case DIALOG_I_PLAYLIST_SAVED:
			case DIALOG_I_ERROR_QUIT:
				if(getActivity() != null){
					getActivity().finish();
				}
				break;
		}
	}	
	 
}
