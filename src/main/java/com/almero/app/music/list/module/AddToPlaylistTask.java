/*
 * Adds a set of selected songs to a target list on a background thread and reports the outcome on
 * the main thread. Either constructor ends in init, which resolves the selection and builds a
 * Handler on the activity's main looper. run picks one of four insert paths from the target
 * category, and each path returns a PlaylistInsertErrorType. run then posts that result as message
 * 1, and the handler passes it to the listener. For the now-playing target, the playback service's
 * queue is read first so that songs already queued are left out.
 */
package com.almero.app.music.list.module;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.almero.app.music.R;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.component.ContextServiceWrapper;
import com.almero.app.music.list.db.DBInterfacePlaylist;
import com.almero.app.music.list.db.SelectManager;
import com.almero.app.music.list.fragment.IContextServiceWrapper;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class AddToPlaylistTask implements Runnable
{
	/**
	 * Source of both the activity and the playback service; the now-playing and favorites paths
	 * both read the service from it.
	 */
	IContextServiceWrapper mIFragmentContextServiceWrapper;
	/**
	 * Only the cloud and local playlist paths use this ID; the now-playing and favorites paths
	 * ignore it.
	 */
	long mTargetPlaylistID;
	String mTargetName;
	PageInfoType mPageInfo;
	OnAddPlaylistCompleteListener mListener;
	Handler mHandler;
	Collection<SelectManager.SelectInfo> mSelectedList;
	SelectManager mSelectManager;
	/**
	 * Chooses which insert path run takes.
	 */
	DefListCommon.CategoryType mTargetCategory;
	
	/**
	 * Invoked on the main thread, because the handler built in init uses the activity's main
	 * looper.
	 */
	public interface OnAddPlaylistCompleteListener {
		public void onAddToPlaylistComplete(DBInterfacePlaylist.PlaylistInsertErrorType result);
	}
		
	public AddToPlaylistTask(Activity activity, IMusicPlaybackService service, Collection<SelectManager.SelectInfo> selecteditems, PageInfoType pageInfo,
			DefListCommon.CategoryType targetCategory, long targetID, OnAddPlaylistCompleteListener listener) {
		
		mIFragmentContextServiceWrapper = new ContextServiceWrapper(activity, service);
		init(mIFragmentContextServiceWrapper, selecteditems, pageInfo, targetCategory, targetID, listener);
	}
	
	public AddToPlaylistTask(IContextServiceWrapper fragment, Collection<SelectManager.SelectInfo> selecteditems, PageInfoType pageInfo, DefListCommon.CategoryType targetCategory, 
			long targetID, OnAddPlaylistCompleteListener listener) {
		
		mIFragmentContextServiceWrapper = fragment;
		init(mIFragmentContextServiceWrapper, selecteditems, pageInfo, targetCategory, targetID, listener);
	}
	
	/**
	 * Both constructors must reach this before run is called, since run depends on every field set
	 * here. A null selecteditems means "use whatever is currently selected": the parent list comes
	 * from the SelectManager for the page's selection type and category.
	 */
	public void init (IContextServiceWrapper contextServiceWrapper, Collection<SelectManager.SelectInfo> selecteditems, PageInfoType pageInfo, DefListCommon.CategoryType targetCategory, 
			long targetID, OnAddPlaylistCompleteListener listener) {
		
		mPageInfo = pageInfo;
		mTargetCategory = targetCategory;
		mTargetPlaylistID = targetID;
		mSelectManager = SelectManager.getInstance(contextServiceWrapper.getActivity(), mPageInfo.getSelectionManagerType());		
		if (selecteditems == null)
			mSelectedList = mSelectManager.getSelectedParentList(mPageInfo.getCategoryType());
		else
			mSelectedList = selecteditems;
		
		mListener = listener;
		mHandler = new Handler(contextServiceWrapper.getActivity().getMainLooper()) {
			
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
					// Message 1 is the only one sent, from run, and its obj holds the insert
					// result.
					case 1:
						mListener.onAddToPlaylistComplete((DBInterfacePlaylist.PlaylistInsertErrorType)msg.obj);
		    			break;
		    		default :
		    			break;
				}
			} 
		};
	}
	
	/**
	 * Splits the selection into songs not yet in the service queue and songs already in it, keyed
	 * by audio ID, then opens or enqueues only the new ones. It is synchronized on the task, so
	 * two run calls on one instance cannot interleave queue reads and writes.
	 */
	private synchronized DBInterfacePlaylist.PlaylistInsertErrorType addToNowplayingList(Collection<SelectManager.SelectInfo> selecteditems) {
		
		DBInterfacePlaylist.PlaylistInsertErrorType errorType = DBInterfacePlaylist.PlaylistInsertErrorType.ERROR_NONE_TO_ADD;

		// No service, a null selection or an empty selection all give ERROR_NONE_TO_ADD without
		// touching the queue.
		if (mIFragmentContextServiceWrapper.getService() != null && selecteditems != null && selecteditems.size() > 0) {

			try {
				final HashMap<Long, Integer> searchTable = new HashMap<Long, Integer>();
				final ArrayList<MusicItemInfo> newAddArrList = new ArrayList<MusicItemInfo>();
				final ArrayList<MusicItemInfo> dupAddArrList = new ArrayList<MusicItemInfo>();
	
				final MusicItemInfo[] originalList = mIFragmentContextServiceWrapper.getService().getQueue();
				
				// mapping original list at {id,index} table.
				for (int i = 0; originalList != null && i < originalList.length; i++) {
					// Only the keys matter for the duplicate test; when an audio ID repeats in the
					// queue, the map keeps the last index.
					searchTable.put(originalList[i].getAudioID(), Integer.valueOf(i));
				}
	
				SelectManager.makeContentSelectInfoList(selecteditems, new SelectManager.MakeSelectListTemplate() {
					@Override
					public void process(SelectManager.ContentSelectInfo cInfo) {
	
						if (!searchTable.containsKey(cInfo.audioID)) {
							// Clones are added so the queued items are separate from the selection
							// objects.
							newAddArrList.add(cInfo.mCntInfo.clone());
							MLog.i("adding:" + cInfo.mCntInfo.toString());
						} else {
							dupAddArrList.add(cInfo.mCntInfo.clone());
							MLog.i("duplication:" + cInfo.mCntInfo.toString());
						}
					}
				});
				
				searchTable.clear(); // no more necessary.
				
				if (newAddArrList.size() > 0) {
					
					MusicItemInfo[] arrItemList = newAddArrList.toArray(new MusicItemInfo[newAddArrList.size()]);
					
					// With an empty queue, playback is paused and the new songs are opened as a
					// fresh queue starting at index 0.
					if (originalList == null || originalList.length == 0) {
						// new open.
						mIFragmentContextServiceWrapper.getService().pause();
						mIFragmentContextServiceWrapper.getService().open(arrItemList, 0);
					} else {
						// something is already opened.
						// check content type of same type.
						if (newAddArrList.get(0).nCntType != originalList[0].nCntType) {
							// Returns before enqueue, so nothing is added in this case.
							return DBInterfacePlaylist.PlaylistInsertErrorType.ERROR_ENQUEUE_INVALID_CNTS_TYPE;
						}
	
						mIFragmentContextServiceWrapper.getService().enqueue(arrItemList, false);
					}
	
					newAddArrList.clear();
					
					// The new list was cleared just above, so this compares zero with the
					// duplicate count: any already-queued song gives ERROR_DUPLICATION, otherwise
					// ERROR_NONE. In both cases the count is the number of songs actually added.
					if (newAddArrList.size() != dupAddArrList.size()) {
						errorType = DBInterfacePlaylist.PlaylistInsertErrorType.ERROR_DUPLICATION.setInsertedCountAndName(arrItemList.length, mIFragmentContextServiceWrapper.getActivity().getString(R.string.addtocart_nowplaying));
					} else {
						errorType = DBInterfacePlaylist.PlaylistInsertErrorType.ERROR_NONE.setInsertedCountAndName(arrItemList.length, mIFragmentContextServiceWrapper.getActivity().getString(R.string.addtocart_nowplaying));
					}
				} else {
					newAddArrList.clear();
					// Every selected song was already queued, so nothing was sent to the service.
					errorType = DBInterfacePlaylist.PlaylistInsertErrorType.ERROR_ALL_DUPLICATION;
				}
	
			} catch (RemoteException e) {
				e.printStackTrace();
				// A failed call to the service process maps to ERROR_UNKNOWN.
				errorType = DBInterfacePlaylist.PlaylistInsertErrorType.ERROR_UNKNOWN;
			}
		} else {
			errorType = DBInterfacePlaylist.PlaylistInsertErrorType.ERROR_NONE_TO_ADD;
		}

		return errorType;
	}

	@Override
	public void run() {
		
		DBInterfacePlaylist.PlaylistInsertErrorType insertResult = null;
		
		if (mTargetCategory.equals(DefListCommon.CategoryType.CATEGORY_NOWPLAYING)) {
			insertResult = addToNowplayingList(mSelectedList);
		} else if (mTargetCategory.equals(DefListCommon.CategoryType.CATEGORY_FAVORITES)) {
			insertResult = DBInterfacePlaylist.insertFavorites(mIFragmentContextServiceWrapper, mIFragmentContextServiceWrapper.getService(), mSelectedList);
		} else if (mTargetCategory.isUBoxCategory()) {
			insertResult = DBInterfacePlaylist.insertCloudPlaylistSongs(mIFragmentContextServiceWrapper.getActivity(), (mPageInfo.getCategoryTypeWithCntsType()), mTargetPlaylistID, mSelectedList);
		} else {
			insertResult = DBInterfacePlaylist.insertPlaylistSongs(mIFragmentContextServiceWrapper.getActivity(), mTargetPlaylistID, mSelectedList);
		}
		
		// The result may be null only if no branch assigned it, which the final else prevents.
		Message msg = mHandler.obtainMessage(1, insertResult); 
		mHandler.sendMessage(msg);
	}
}
