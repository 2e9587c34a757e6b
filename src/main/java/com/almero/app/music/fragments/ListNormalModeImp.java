/*
 * Runs the list actions of a library list screen in a retained fragment with no view. The fragment
 * is added without a container and bound to its owning LibraryBase, which supplies the cursor, the
 * cursor lock, the database manager and the playback service. Quick-menu items, option-menu items
 * and playlist dialogs either open other list screens through intents or start background
 * Runnables on the shared executor. Those jobs post result codes to NormalListImpHandler, which
 * dismisses the progress popup and reports through showToastAndProcess. That method forwards to
 * the owner and then, by dialog id, may reopen a name dialog or finish the activity. Two popup
 * references, mDialog and mDialogBuffering, and a button lock mask are shared across all of these
 * paths.
 */
package com.almero.app.music.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lgupluse.marketCheck.ExternalLinkedCheck;
import com.almero.app.music.R;
import com.almero.app.music.common.ExecutorServiceAllocHelper;
import com.almero.app.music.common.Global;
import com.almero.app.music.db.MusicDBInfo;
import com.almero.app.music.db.MusicDBManager;
import com.almero.app.music.db.MusicDBStore;
import com.almero.app.music.db.MusicItemInfo;
import com.almero.app.music.db.MusicQueueDBManager;
import com.almero.app.music.db.SelectManager;
import com.almero.app.music.library.LibraryCategoryInfo;
import com.almero.app.music.library.MusicLibraryCommon;
import com.almero.app.music.library.MusicLibraryList;
import com.almero.app.music.library.MusicLibrarySetting;
import com.almero.app.music.library.MusicLibraryTabHost;
import com.almero.app.music.library.MusicLibraryUtils;
import com.almero.app.music.like.OnlineActivityTabLikeInfo;
import com.almero.app.music.properties.MusicPropertiesActivity;
import com.almero.app.music.safebox.TransferService;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.utils.ListUtils;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.utils.MusicSimilartySort;
import com.almero.app.music.view.SkyDialogFragment;
import com.almero.app.music.view.SkyWheelSortingPicker;
import com.almero.app.music.view.SkyWheelSortingPickerDialog;
import com.almero.multimedia.cloud.CloudClient;
import com.almero.multimedia.cloud.CloudCreator;
import com.almero.multimedia.cloud.OnResponseCloudListener;
import com.almero.multimedia.common.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ListNormalModeImp extends Fragment implements MusicLibraryCommon{

    /**
     * Used as the log tag and as the prefix of every fragment tag built by getTagName.
     */
    public static final String NORNALMODE_IMP_TAG = "VMusicListNormalImp";

    /**
     * Holds the row, a copy of the list info and a cursor for a pending move into the SafeBox. It
     * is stored in the static mSendToSafeBoxInfo just before the lock-screen activity is started
     * with request code 5 (one row) or 6 (whole list, position -1, no cursor).
     */
    public static class SendToSafeBoxInfo {
        public int position;
        public LibraryCategoryInfo listInfo;
        public Cursor cursor;
    }

    /**
     * Finds the instance registered under the tag for this category and edit mode, or creates one.
     * A new instance gets the list info in its arguments, because onCreate throws without them. It
     * is bound to the owner before it is added, so mListInfo is already set when onAttach runs.
     */
    public static ListNormalModeImp getInstance(LibraryBase listFragment, LibraryCategoryInfo listInfo) {
        ListNormalModeImp oldFragment = (ListNormalModeImp) listFragment.getActivity().getFragmentManager().findFragmentByTag(getTagName(listInfo));
        if(oldFragment == null) {
            MLog.d(NORNALMODE_IMP_TAG," Framgment Creat New:" + listInfo.getCategoryString() + ":" + listFragment);
            oldFragment = new ListNormalModeImp();
            Bundle args = new Bundle();
            args.putParcelable("com.almero.app.music.extras.listinfo", listInfo);
            oldFragment.setArguments(args);
            oldFragment.setListFragmentInfo(listFragment, listInfo);
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state. The transaction runs asynchronously rather than inside this call.
            listFragment.getFragmentManager().beginTransaction().add(oldFragment, getTagName(listInfo)).commitAllowingStateLoss();
        }
        else {
            MLog.d(NORNALMODE_IMP_TAG," Framgment ReUse:" + listInfo.getCategoryString() + ":" + listFragment);
            // the reused fragment takes over the current list info
            oldFragment.getArguments().putParcelable("com.almero.app.music.extras.listinfo", listInfo);
            // A retained instance can still point at a LibraryBase from before a configuration
            // change, so it is rebound here. onCreate does not run again for a retained fragment,
            // so the argument update above and this call are the only places mListInfo is
            // refreshed.
            oldFragment.setListFragmentInfo(listFragment, listInfo);
        }
        return oldFragment;
    }

    /**
     * Rebuilds the tag from the list info stored in the owner's own arguments. It works only when
     * the owner was created with the same extras key and the same category and edit mode that
     * getInstance used.
     */
    public static void removeInstance(LibraryBase listFragment) {
        LibraryCategoryInfo listInfo =(LibraryCategoryInfo) listFragment.getArguments().getParcelable("com.almero.app.music.extras.listinfo");
        MLog.d(NORNALMODE_IMP_TAG," removeInstance:" + listInfo.getCategoryString());
        ListNormalModeImp oldFragment = (ListNormalModeImp) listFragment.getActivity().getFragmentManager().findFragmentByTag(getTagName(listInfo));
        listFragment.getFragmentManager().beginTransaction().remove(oldFragment).commitAllowingStateLoss();
    }

    /**
     * The tag joins the category string and the edit mode, so the same category opened in two edit
     * modes gets two separate instances, such as "VMusicListNormalImp-<category>-1000" and
     * "VMusicListNormalImp-<category>-1006".
     */
    public static String getTagName(LibraryCategoryInfo listInfo) {
        return NORNALMODE_IMP_TAG + "-" +  listInfo.getCategoryString() + "-" + listInfo.getEditMode();
    }

    /**
     * The owning list; getCursor, getCursorLock, getService, getDBInterface and
     * showToastAndProcess all go through it, so it must be bound before any of them runs.
     */
    LibraryBase mListFragment;
    LibraryCategoryInfo mListInfo;
    /**
     * Bit set of the buttons that are currently locked by setButtonLock. Each bit is cleared again
     * by EVENT_FREE_LOCK_BUTTON or by a call with lockTime 0.
     */
    long mLockMask = 0;

    /**
     * Replaced on every getDBInterface call, so it always reflects the owner's current manager or
     * the fallback.
     */
    MusicDBManager mDBInterface;

    /**
     * Loading popup for playback of cloud song categories. The buffering broadcast receiver and
     * unregisterCloudBuffering dismiss it, not the playlist handler.
     */
    protected SkyDialogFragment mDialogBuffering = null;
    /**
     * The single slot for every other popup (ask, edit box, saving, info). Each new popup
     * overwrites the reference, and completion events dismiss whatever it holds at that moment.
     */
    protected SkyDialogFragment mDialog = null;

    /**
     * Created once in the constructor with the constructing thread's Looper and kept across
     * configuration changes because the fragment is retained. All delayed UI events and all
     * background results arrive here.
     */
    final NormalListImpHandler mNormalListImpHandler;

    /**
     * The framework re-creates fragments through this public no-argument constructor, so all setup
     * beyond the handler comes from the arguments and setListFragmentInfo.
     */
    public ListNormalModeImp() {
        super();
        MLog.d(NORNALMODE_IMP_TAG ," ListNormalModeImp 생성 ");
        mNormalListImpHandler = new NormalListImpHandler();
    }

    @Override
    public void onAttach(Activity activity) {
        MLog.d(NORNALMODE_IMP_TAG, "onAttach " + ((mListInfo == null ) ? "" : mListInfo.getCategoryString()));
        // Registration also happens in onStart, because onStop unregisters. The mIsBufferingListen
        // flag keeps the second call from registering the receiver twice.
        registerCloudBuffering();
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MLog.d(NORNALMODE_IMP_TAG, "onCreate " + ((mListInfo == null ) ? "" : mListInfo.getCategoryString()));
        // With a retained instance, rotation keeps this object, its handler, mDialog and
        // mLockMask, and skips onCreate and onDestroy. Pending handler messages therefore survive
        // a rotation.
        setRetainInstance(true);
        Bundle argument = getArguments();
        // Arguments are always set by getInstance. A fragment re-created any other way without
        // them fails fast here.
        if( argument == null ) {
            throw new IllegalArgumentException("Argument Invalid");
        }
        // In both getInstance paths this is the same list info that setListFragmentInfo already
        // stored, because the reuse path rewrites the arguments too.
        mListInfo = (LibraryCategoryInfo) argument.getParcelable("com.almero.app.music.extras.listinfo");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        MLog.d(NORNALMODE_IMP_TAG, "onActivityCreated " + ((mListInfo == null ) ? "" : mListInfo.getCategoryString()));
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        MLog.d(NORNALMODE_IMP_TAG, "onStart " + ((mListInfo == null ) ? "" : mListInfo.getCategoryString()));
        registerCloudBuffering();
        super.onStart();
    }

    @Override
    public void onStop() {
        MLog.d(NORNALMODE_IMP_TAG, "onStop " + ((mListInfo == null ) ? "" : mListInfo.getCategoryString()));
        // Popups are dismissed only when the activity is really finishing and not just rotating,
        // so a dialog shown before a configuration change stays up for the new activity.
        if(!getActivity().isChangingConfigurations() && getActivity().isFinishing()) {
            if(mDialog != null) {
                mDialog.dismissAllowingStateLoss();
            }
            if(mDialogBuffering != null) {
                mDialogBuffering.dismissAllowingStateLoss();
            }
        }
        // Unregistering also dismisses the buffering popup, so it never outlives a stopped screen.
        unregisterCloudBuffering();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        MLog.d(NORNALMODE_IMP_TAG, "onDestroyView " + ((mListInfo == null ) ? "" : mListInfo.getCategoryString()));
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        MLog.d(NORNALMODE_IMP_TAG, "onDestroy " + ((mListInfo == null ) ? "" : mListInfo.getCategoryString()));
        // Drops every pending delayed event and posted Runnable, such as the send chooser or the
        // delayed launchers, so none of them runs against a destroyed fragment.
        if(mNormalListImpHandler != null) {
            mNormalListImpHandler.clearMessage();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        MLog.d(NORNALMODE_IMP_TAG, "onDetach " + ((mListInfo == null ) ? "" : mListInfo.getCategoryString()));
        // A second unregister after onStop is a no-op for the receiver because of the flag, but it
        // still clears the buffering popup.
        unregisterCloudBuffering();
        super.onDetach();
    }

    /**
     * Must be called before any action method, since most of them dereference mListFragment. The
     * same list info object is shared with the caller, not copied here.
     */
    public void setListFragmentInfo(LibraryBase listFragment, LibraryCategoryInfo listIngo) {
        mListFragment = listFragment;
        mListInfo = listIngo;
    }

    /**
     * Any pending message with the same what is removed first, so repeated calls keep only the
     * latest. For example, two calls with what 11 within 150 ms leave one pending
     * EVENT_GETLIST_COMPLETE_PLAY.
     */
    public void sendMessage(int what, int arg1, int arg2, Object obj, int delayed) {
        if(mNormalListImpHandler != null) {
            mNormalListImpHandler.removeMessages(what);
            Message msg = mNormalListImpHandler.obtainMessage(what, arg1, arg2, obj);
            if(delayed > 0) {
                mNormalListImpHandler.sendMessageDelayed(msg, delayed);
            }
            else {
                mNormalListImpHandler.sendMessage(msg);
            }
        }
    }

    /**
     * The play event is scheduled 150 ms ahead, and the handler then polls the future every 100 ms
     * until it is done. The loading popup is opened here, after the send, and the handler closes
     * it when it finishes.
     */
    public void sendMessageGetPlaylistAndPlay(PlayInterfaceImp.GetPlaylistAndPlayMessageFormat playlistAndPlayMsg, boolean loadingDialog, boolean cancelable) {
        sendMessage(NormalListImpHandler.EVENT_GETLIST_COMPLETE_PLAY, 0, 0, playlistAndPlayMsg, 150);
        if(loadingDialog) {
            // Cloud song categories use mDialogBuffering, which the buffering broadcast dismisses
            // once playback stops buffering. Every other category uses mDialog, which the play
            // handler dismisses itself. In both slots the previous popup is dismissed before the
            // new one replaces it.
            if(LibraryCategoryInfo.isUplusBoxSongCategory(playlistAndPlayMsg.mPlayingCategory)) {
                if(mDialogBuffering != null) {
                    mDialogBuffering.dismissAllowingStateLoss();
                }
                mDialogBuffering = SkyDialogFragment.showLoadingPopupList(getActivity(), playlistAndPlayMsg.mMessageTitleResID, playlistAndPlayMsg.mMessageResID, cancelable);
            }
            else {
                if(mDialog != null) {
                    mDialog.dismissAllowingStateLoss();
                }
                mDialog = SkyDialogFragment.showLoadingPopupList(getActivity(), playlistAndPlayMsg.mMessageTitleResID, playlistAndPlayMsg.mMessageResID, cancelable);
            }
        }
    }

    /**
     * Prefers the owner's manager, so both share one cursor lock. It falls back to a new
     * MusicDBManager built on the owner's lock, and it is also called from executor threads by
     * AddingPlaylistTask.
     */
    private MusicDBManager getDBInterface() {
        mDBInterface = mListFragment.getDBInterface();
        if(mDBInterface == null) {
            mDBInterface = new MusicDBManager(getActivity(), getCursorLock());
        }
        return mDBInterface;
    }

    private NormalListImpHandler getHandler() {
        return mNormalListImpHandler;
    }

    /**
     * Returns null while no owner is bound, so callers that dereference the result need the
     * fragment to be bound first.
     */
    private Cursor getCursor() {
        return ((mListFragment != null) ? mListFragment.getCursor() : null);
    }

    /**
     * The owner's lock guards every cursor read in this class, both on the UI thread and in the
     * background tasks.
     */
    private Object getCursorLock() {
        return (mListFragment.mCursorLock);
    }

    private IMusicPlaybackService getService() {
        return (mListFragment.getService());
    }

    /**
     * Receives the answers of popups opened by askPopupList and askConfirmPopupList. dialog_id
     * tells which question was asked: 307 is the delete confirmation with the selection as value,
     * and 309 is the make-playlist question from emptyListProcess.
     */
    class QuestionPopupListener implements SkyDialogFragment.OnDialogQuestionCallback {

        @Override
        public void onDialogYesSelected(DialogInterface dialog, int dialog_id, Object value) {
            switch (dialog_id) {
            case 307: {
                Collection<SelectManager.SelectInfo> selectedList = (Collection<SelectManager.SelectInfo>)value;
                MLog.i(NORNALMODE_IMP_TAG,"selectedList="+selectedList.toString()+" selectedList="+selectedList.size());
                // The progress popup is shown only for group categories with more than 100
                // selected entries. For example, 150 selections show it and 50 run without it,
                // while the completion event still dismisses whatever mDialog holds.
                if(selectedList != null && selectedList.size() > 100 && mListInfo.isGroupCategory()) {
                    mDialog = SkyDialogFragment.showSavingPopupList(getActivity(), R.string.progressTitleDelete, R.string.progressDeleting);
                }
                // Deletion runs on the shared executor. QuickMenuDelete posts
                // EVENT_QUICK_DELETE_COMPLETE with the deleted count when done.
                ExecutorServiceAllocHelper.getExecutor().execute(
                        new QuickMenuDelete(mListInfo, selectedList, getDBInterface(), mNormalListImpHandler, NormalListImpHandler.EVENT_QUICK_DELETE_COMPLETE));
                break;
            }
            case 309:
                // Answering yes to the empty-list question opens the name box for a new playlist
                // through the 300 ms delayed event.
                makeAndAddPlaylist(mListInfo);
                break;
            default:
                break;
            }
        }

        @Override
        public void onDialogNoSelected(DialogInterface dialog, int dialog_id, Object v) {
            switch (dialog_id) {
            // Answering no to 309 closes the add-to-playlist screen, since it has no playlist to
            // add to and the user declined to make one.
            case 309:
                if(getActivity() != null) {
                    getActivity().finish();
                }
                break;
            default:
                break;
            }
        }
    }


    /**
     * Done-click handler of the name box shown by the EVENT_QUICK_MAKE_PLAYLIST events. The
     * clicked view is the EditText itself. It creates the playlist on the UI thread, then queues
     * the pending items for it.
     */
    class AddToPlaylistMakeDoneListener implements View.OnClickListener {
        /**
         * Shadows the fragment's mListInfo. It holds the info that carries the items or the group
         * waiting to be added, taken from the handler message.
         */
        LibraryCategoryInfo mListInfo;
        public AddToPlaylistMakeDoneListener(LibraryCategoryInfo listInfo) {
            mListInfo = listInfo;
        }

        @Override
        public void onClick(View v) {
            MLog.i(NORNALMODE_IMP_TAG, "onClick : "+v);
            EditText editText = (EditText) v;
            String customText = editText.getText().toString().trim();
            // makePlaylist returns the new playlist id when it is zero or more. The negative
            // values are mapped below to no name (-4), duplicate (-2), too long (-3) and any other
            // failure.
            int errorCode = getDBInterface().makePlaylist(mListInfo.getCategoryType(), customText);
            if(errorCode >= 0) {
                // The new id becomes the edit playlist id, which addPlaylistFromQuickMenu requires
                // to be something other than -1.
                mListInfo.setEditPlaylistID(errorCode);
                ListNormalModeImp.this.addPlaylistFromQuickMenu(mListInfo);
            }
            else if(errorCode == -4) {
                // Dialog id 350 makes showToastAndProcess call makeAndAddPlaylist again, so the
                // name box reopens for another try. That retry is built from the fragment's own
                // mListInfo, not this listener's copy.
                showToastAndProcess(350, R.string.popupNoNameError, null);
            }
            else if(errorCode == -2) {
                showToastAndProcess(350, R.string.popupPlaylistNameDuplicated, null);
            }
            else if(errorCode == -3) {
                showToastAndProcess(350, R.string.popupTooLongName, null);
            }
            else {
                // 347 only shows the message; nothing is reopened after an unknown failure.
                showToastAndProcess(347, R.string.popupFailToMakePlaylist, null);
            }
        }
    }

    /**
     * True when showInputMethodForEditBox found the keyguard up and did not open the keyboard; the
     * caller can try again later.
     */
    public boolean isPendingRestartEditModePopup() {
        return mPendingRestartEditModePopup;
    }

    boolean mPendingRestartEditModePopup = false;
    /**
     * Acts only while mDialog is actually shown as a dialog. The keyboard request is posted on the
     * EditText after delay ms so it runs once the dialog window has been laid out.
     */
    public void showInputMethodForEditBox(int delay) {
        if(mDialog != null && mDialog.getDialog() != null && mDialog.getShowsDialog()) {
            KeyguardManager manager = (KeyguardManager)getActivity().getSystemService(Context.KEYGUARD_SERVICE);
            // Under keyguard restricted input the keyboard is not requested; only the pending flag
            // is set.
            if(manager.inKeyguardRestrictedInputMode()){
                // shown again once the keyguard is gone
                mPendingRestartEditModePopup = true;
                MLog.d(NORNALMODE_IMP_TAG, "restartEdtiModePopup pending");
            } else {
                mPendingRestartEditModePopup = false;
                final EditText editTextForPlayListName = (EditText) mDialog.getDialog().findViewById(R.id.skypopup_edit_edittext);
                if(editTextForPlayListName != null) {
                    MLog.d(NORNALMODE_IMP_TAG, "restartEdtiModePopup");
                    // The activity is checked again when the delayed Runnable runs, because it may
                    // have been detached in the meantime.
                    editTextForPlayListName.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(getActivity() != null) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                if(imm != null) {
                                    imm.showSoftInput(editTextForPlayListName, 0);
                                }
                            }
                        }
                    }, delay);
                }
            }
        }
    }

    /**
     * Counterpart of showInputMethodForEditBox for the same EditText. It has no keyguard check and
     * needs the fragment to be attached.
     */
    public void hideInputMethodForEditBox() {
        if(mDialog != null && mDialog.getDialog() != null && mDialog.getShowsDialog()) {
            final EditText editTextForPlayListName = (EditText) mDialog.getDialog().findViewById(R.id.skypopup_edit_edittext);
            if(editTextForPlayListName != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTextForPlayListName.getWindowToken(), 0);
            }
        }
    }

    /**
     * The owner always handles the message first. Only the ids in the switch get extra steps: 340
     * updates titles after a rename, 350 and 349 reopen make-playlist dialogs, 348 reopens the
     * rename dialog, and 356 closes the activity. 347 and the other ids do nothing more here.
     */
    public void showToastAndProcess(int dialogID, int messageId, Object data) {
        mListFragment.showToastAndProcess(dialogID, messageId, data);
        switch(dialogID) {
        // data is the new playlist name string passed by OnPlaylistRenameDoneListener.
        case 340:
            // album lists show the renamed title in the action bar directly
            if((mListInfo.isCategory(23) || mListInfo.isCategory(36)) && getActivity() != null && getActivity() instanceof MusicLibraryList) {
                getActivity().getActionBar().setTitle((String)data);
            }
            // Category 6 shows the name in the single-line grid header. Each view lookup is
            // null-checked, so a layout without that header is left as it is.
            if(mListInfo.isCategory(6)) {
                LinearLayout layout = (LinearLayout) mListFragment.getView().findViewById(R.id.grid_header_layout);
                if(layout != null) {
                    LinearLayout subview1line = (LinearLayout)layout.findViewById(R.id.grid_header_1line);
                    if(subview1line != null) {
                        TextView mainText = (TextView)subview1line.findViewById(R.id.main_text);
                        if(mainText != null && data != null)    mainText.setText((String)data);
                    }
                }
            }
            break;
        // Reopens the make-and-add name box after an invalid name from
        // AddToPlaylistMakeDoneListener.
        case 350 :
            makeAndAddPlaylist(mListInfo);
            break;
        // data must be the Integer playlist id. It travels as arg1 so EVENT_RENAME_PLAYLIST can
        // load that playlist's current name again.
        case 348 :
            if(mNormalListImpHandler != null) {
                mNormalListImpHandler.removeMessages(NormalListImpHandler.EVENT_RENAME_PLAYLIST);
                Message msg = mNormalListImpHandler.obtainMessage(NormalListImpHandler.EVENT_RENAME_PLAYLIST, ((Integer)data).intValue(), 0);
                // Removing the old message and waiting 300 ms keeps at most one rename dialog
                // pending.
                mNormalListImpHandler.sendMessageDelayed(msg, 300);
            }
            break;
        // Reopens the options-menu make-playlist box after startMakePlaylist rejected the name.
        case 349 :
            if(mNormalListImpHandler != null) {
                mNormalListImpHandler.removeMessages(NormalListImpHandler.EVENT_MENU_MAKE_PLAYLIST);
                mNormalListImpHandler.sendEmptyMessageDelayed(NormalListImpHandler.EVENT_MENU_MAKE_PLAYLIST, 300);
            }
            break;
        // Used after a successful add to a real playlist, so the picker screen closes.
        case 356 :
            if(getActivity() != null) {
                getActivity().finish();
            }
            break;
        default:
            break;
        }
    }

    /**
     * In edit mode 1006, which startPlaylistAddList uses for the playlist picker, an empty list
     * asks whether to make a new playlist and reports the case as handled. The question is not
     * asked again while mDialog already shows a dialog; every other mode returns false.
     */
    protected boolean emptyListProcess(int categoryType, boolean fromAfterQuery) {
        MLog.i(NORNALMODE_IMP_TAG, "emptyListProcess mDialog:" + mDialog);
        if(mListInfo.isEditMode(1006)) {
            if (mDialog == null || !mDialog.getShowsDialog()) {
                askPopupList(R.string.Add, R.string.popupQMakeNewPlaylist, 309, null);
            }
            return true;
        }
        return false;
    }

    QuestionPopupListener mQuestionListener = new QuestionPopupListener();
    /**
     * Title and media id saved by quickMenuShareOnlineService, so the mobile-data warning callback
     * can continue the same search after the user confirms.
     */
    String mOnlineSearchTitle = null;
    long mOnlineSearchMediaID = 0;
    /**
     * Callback of the checkbox warning popup. On yes it starts the search and stores connect3GNoti
     * as the opposite of the checkbox, so a checked box turns the warning off for later calls,
     * which read the preference with default true.
     */
    private ListUtils.OnDialogTwoButtonOneCheckBoxCallback mOnMelon3GPopupCallback = new ListUtils.OnDialogTwoButtonOneCheckBoxCallback()
    {
        private boolean mIsSelected = false;

        @Override
        public void onDialogYesSelected(DialogInterface dialog) {
            if(mDialog != null) {
                mDialog.dismissAllowingStateLoss();
            }
            startOnlineSearch(mOnlineSearchTitle, mOnlineSearchMediaID);
            // Example: with the checkbox ticked, mIsSelected is true and false is stored, so the
            // next share skips the warning.
            MusicLibraryUtils.setPreference(getActivity(), "connect3GNoti", !mIsSelected);
            MLog.w(" #### onDialogYesSelected ");
        }

        @Override
        public void onDialogNoSelected(DialogInterface dialog) {
            if(mDialog != null) {
                mDialog.dismissAllowingStateLoss();
            }
            MLog.w(" #### onDialogNoSelected ");
        }

        @Override
        public void onChkBoxChanged(View v, boolean selected) {
            mIsSelected = selected;
            MLog.w(" #### onChkBoxChanged ");
        }

        @Override
        public void onPopupListDismiss(DialogInterface dialog) {
            // The checkbox state is reset on dismiss, so a later popup starts unchecked in this
            // callback too.
            mIsSelected = false;
            MLog.w(" #### onPopupListDismiss ");
        }
    };

    /**
     * Both ask methods replace mDialog and route the answer to mQuestionListener. This one uses
     * yes/no buttons.
     */
    public SkyDialogFragment askPopupList(int title, int msg, int _popupListID, Object object) {
        mDialog = SkyDialogFragment.showAskPopupList(getActivity(), title, msg, _popupListID, SkyDialogFragment.DIALOG_BUTTON_TYPE_YES_NO, object, mQuestionListener);
        return mDialog;
    }

    /**
     * Same routing as askPopupList, but with confirm/cancel buttons. quickMenuDelete uses it for
     * category 5.
     */
    public SkyDialogFragment askConfirmPopupList(int title, int msg, int _popupListID, Object object) {
        mDialog = SkyDialogFragment.showAskPopupList(getActivity(), title, msg, _popupListID, SkyDialogFragment.DIALOG_BUTTON_TYPE_CONFIRM_CANCEL, object, mQuestionListener);
        return mDialog;
    }

    /**
     * Listens for the play-state broadcast and closes the loading popup once the service no longer
     * reports buffering.
     */
    protected BroadcastReceiver mBufferingStatus = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action != null && action.equals("com.almero.app.music.playstatechanged")) {
                // A play-state change while still buffering leaves the popup up until a later
                // broadcast.
                if(!MusicLibraryUtils.isBuffering(getService()))
                    clearBufferingDialog();
            }
        }
    };

    /**
     * Only dismisses. The reference is kept, and dismissAllowingStateLoss also works after the
     * state has been saved.
     */
    public void clearBufferingDialog() {
        if(mDialogBuffering != null) {
            mDialogBuffering.dismissAllowingStateLoss();
        }
    }

    boolean mIsBufferingListen =false;
    /**
     * Registers only for cloud categories and only once. mIsBufferingListen pairs each register
     * with one unregister.
     */
    private void registerCloudBuffering() {
        if(mListInfo != null && mListInfo.isUplusBoxCategory() && !mIsBufferingListen) {
            mIsBufferingListen = true;
            ListUtils.registerBufferingListener(getActivity(), mBufferingStatus);
        }
    }

    /**
     * The popup is cleared even when no receiver was registered.
     */
    private void unregisterCloudBuffering() {
        if(mIsBufferingListen) {
            mIsBufferingListen = false;
            ListUtils.unregisterBufferingListener(getActivity(), mBufferingStatus);
        }
        clearBufferingDialog();
    }

    /**
     * Collapses the group at position in the owner's expandable list before its rows are removed.
     * Nothing happens unless the owner is a LibraryList whose list is an ExpandableListView.
     */
    private void collapseExpListView(int position) {
        MLog.d("collapseExpListView:" + position);
        if(mListFragment != null && mListFragment instanceof LibraryList) {
            LibraryList fragment = (LibraryList) mListFragment;
            if(fragment != null) {
                ListView list = fragment.getListView();
                if(list != null && list instanceof ExpandableListView) {
                    ((ExpandableListView) list).collapseGroup(position);
                }
            }
        }
    }

    // Locks the buttons in mask for lockTime ms; returns whether they were already locked
    protected boolean setButtonLock(int lockTime, long mask) {
        // The returned value is the lock state before this call. Callers skip their action when it
        // is true.
        boolean mBackup = MusicLibraryUtils.checkMask(mLockMask, mask);
        MLog.v(NORNALMODE_IMP_TAG, "lockTime : " + lockTime + " mask:" + mask + " mBackup:" + mBackup);
        // A new lock is set only when these bits are free and lockTime is positive. An existing
        // lock keeps its original unlock timer. Example: setButtonLock(300, 16) returns false and
        // locks bit 16; a second call within 300 ms returns true and changes nothing.
        if(!MusicLibraryUtils.checkMask(mLockMask, mask) && lockTime > 0) {
            mLockMask = MusicLibraryUtils.setMask(mLockMask, mask);
            if(mNormalListImpHandler != null) {
                // Handler matches obj by identity. Long.valueOf returns cached instances for small
                // values such as 8 and 16, so the pending unlock for the same mask is found and
                // replaced.
                mNormalListImpHandler.removeMessages(NormalListImpHandler.EVENT_FREE_LOCK_BUTTON, Long.valueOf(mask));
                Message msg = mNormalListImpHandler.obtainMessage(NormalListImpHandler.EVENT_FREE_LOCK_BUTTON, Long.valueOf(mask));
                mNormalListImpHandler.sendMessageDelayed(msg, lockTime);
            }
        } else if(lockTime == 0) {
            // lockTime 0 releases the bits at once and cancels their timer.
            mLockMask = MusicLibraryUtils.clearMask(mLockMask, mask);
            if(mNormalListImpHandler != null) {
                mNormalListImpHandler.removeMessages(NormalListImpHandler.EVENT_FREE_LOCK_BUTTON, Long.valueOf(mask));
            }
        }
        return mBackup;
    }

    /**
     * Response listener passed to the cloud download client; every response falls into the default
     * branch and is ignored.
     */
    OnResponseCloudListener mCloudHandler = new OnResponseCloudListener() {
        @Override
        public void onResponse(Object data, int requestID) {
            switch (requestID) {
            default:
                return;
            }
        }
    };

    /**
     * Done-click handler for the options-menu name box. It does not create anything: it posts
     * EVENT_MAKE_PLAYLIST with the trimmed name 300 ms later, and startMakePlaylist checks the
     * name and opens the track picker.
     */
    View.OnClickListener OnMakePlayListDoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EditText editText = (EditText) v;
            if(mNormalListImpHandler != null) {
                // The clicked view is the EditText of the edit-box dialog.
                Message makePlaylistAsyncEvent = mNormalListImpHandler.obtainMessage(NormalListImpHandler.EVENT_MAKE_PLAYLIST, editText.getText().toString().trim());
                mNormalListImpHandler.sendMessageDelayed(makePlaylistAsyncEvent, 300);
            }
        }
    };

    /**
     * Renames playlist mPlaylistID from the edit box. Success (0) reports with 340 so the titles
     * update. -4, -2 and -3 report with 348, which reopens the rename dialog for the same id; any
     * other code reports with 347.
     */
    class OnPlaylistRenameDoneListener implements View.OnClickListener {
        int mPlaylistID;

        public OnPlaylistRenameDoneListener(int playlistID) {
            mPlaylistID = playlistID;
        }

        @Override
        public void onClick(View v) {
            EditText editText = (EditText) v;
            String newPlaylistName = null;
            if(editText != null && editText.getText() != null && editText.getText().toString() != null) {
                newPlaylistName = editText.getText().toString().trim();
            }
            // an empty name falls back to the hint
            if( (newPlaylistName == null || newPlaylistName.length() == 0) && (editText != null) && (editText.getHint() != null) )
                newPlaylistName = editText.getHint().toString().trim();
            // Starts at -4, so a name that stays null when there is no text and no hint is
            // reported as missing.
            int result_code = -4;
            if(newPlaylistName != null) {
                if(newPlaylistName.length() == 0) {
                    result_code = -4;
                } else {
                    result_code = getDBInterface().renamePlayList(mListInfo.getCategoryType(), mPlaylistID, newPlaylistName);
                    MLog.d("Rename Playlist : result_code:" + result_code + " newPlaylistName:" + newPlaylistName);
                }
            }
            // Example: a duplicate name returns -2, which shows the duplicate message and reopens
            // the rename box 300 ms later with the same playlist id.
            if(result_code == -4) {
                showToastAndProcess(348, R.string.popupNoNameError, mPlaylistID);
            } else if(result_code == 0) {
                showToastAndProcess(340, R.string.popupRenamed, newPlaylistName);
            } else if(result_code == -2) {
                showToastAndProcess(348, R.string.popupPlaylistNameDuplicated, mPlaylistID);
            } else if(result_code == -3) {
                showToastAndProcess(348, R.string.popupTooLongName, mPlaylistID);
            } else {
                showToastAndProcess(347, R.string.popupFailToMakePlaylist, null);
            }
        }
    }

    /**
     * Dispatches the fragment's events 0 to 13. Some are delayed UI steps such as opening dialogs
     * after 300 ms; the others are completion messages posted by the background tasks.
     */
    public class NormalListImpHandler extends Handler{

        public static final int EVENT_NORMAL_LIST_IMP_HANDLER_BASE = 0;
        /**
         * Equals the number of events and the length of event_string_table. The log guard uses it
         * to keep the table index in range, so all three must change together.
         */
        public static final int EVENT_NORMAL_LIST_IMP_HANDLER_MAX = 14;
        public static final int EVENT_FREE_LOCK_BUTTON = 0 + EVENT_NORMAL_LIST_IMP_HANDLER_BASE;
        public static final int EVENT_QUICK_ADDING_PLAYLIST_COMPLETE = 1 + EVENT_NORMAL_LIST_IMP_HANDLER_BASE;
        public static final int EVENT_QUICK_MAKE_PLAYLIST_AUDIOIDS = 2 + EVENT_NORMAL_LIST_IMP_HANDLER_BASE;
        public static final int EVENT_QUICK_MAKE_PLAYLIST_GROUPID = 3 + EVENT_NORMAL_LIST_IMP_HANDLER_BASE;
        public static final int EVENT_MENU_MAKE_PLAYLIST = 4 + EVENT_NORMAL_LIST_IMP_HANDLER_BASE;
        public static final int EVENT_MAKE_PLAYLIST = 5 + EVENT_NORMAL_LIST_IMP_HANDLER_BASE;
        public static final int EVENT_RENAME_PLAYLIST = 6 + EVENT_NORMAL_LIST_IMP_HANDLER_BASE;
        public static final int EVENT_ADD_PLAYLIST = 7 + EVENT_NORMAL_LIST_IMP_HANDLER_BASE;
        public static final int EVENT_QUICK_DELETE_COMPLETE = 8 + EVENT_NORMAL_LIST_IMP_HANDLER_BASE;
        public static final int EVENT_QUICK_REMOVE_COMPLETE = 9 + EVENT_NORMAL_LIST_IMP_HANDLER_BASE;
        public static final int EVENT_REARRANGE_COMPLETE = 10 + EVENT_NORMAL_LIST_IMP_HANDLER_BASE;
        public static final int EVENT_GETLIST_COMPLETE_PLAY = 11 + EVENT_NORMAL_LIST_IMP_HANDLER_BASE;
        public static final int EVENT_MOVE_TO_SECRETBOX_COMPLETE = 12 + EVENT_NORMAL_LIST_IMP_HANDLER_BASE;
        public static final int EVENT_QUICK_SHARE_MEDIALINK_COMPLETE = 13 + EVENT_NORMAL_LIST_IMP_HANDLER_BASE;

        /**
         * Indexed by what for logging; the order must match the constants above.
         */
        private final String[] event_string_table = new String[] {
                "EVENT_FREE_LOCK_BUTTON",
                "EVENT_QUICK_ADDING_PLAYLIST_COMPLETE",
                "EVENT_QUICK_MAKE_PLAYLIST_AUDIOIDS",
                "EVENT_QUICK_MAKE_PLAYLIST_GROUPID",
                "EVENT_MENU_MAKE_PLAYLIST",
                "EVENT_MAKE_PLAYLIST",
                "EVENT_RENAME_PLAYLIST",
                "EVENT_ADD_PLAYLIST",
                "EVENT_QUICK_DELETE_COMPLETE",
                "EVENT_QUICK_REMOVE_COMPLETE",
                "EVENT_REARRANGE_COMPLETE",
                "EVENT_GETLIST_COMPLETE_PLAY",
                "EVENT_MOVE_TO_SECRETBOX_COMPLETE",
                "EVENT_QUICK_SHARE_MEDIALINK_COMPLETE",
        };

        /**
         * Clears every message and Runnable on the fragment's one handler, which is this same
         * object.
         */
        public void clearMessage() {
            MLog.d(NORNALMODE_IMP_TAG, "NormalListImpHandler clearMessage()");
            if(mNormalListImpHandler != null) {
                mNormalListImpHandler.removeCallbacksAndMessages(null);
            }
        }

        /**
         * Counts retries of a play request while the service is not yet available. It is reset
         * after the tenth try.
         */
        int mRetryCount = 0;
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only known event numbers are logged, so an unexpected what never indexes past the
            // table.
            if(mListInfo != null && (msg.what >=0 && msg.what < NormalListImpHandler.EVENT_NORMAL_LIST_IMP_HANDLER_MAX))
                MLog.d(NORNALMODE_IMP_TAG, "NormalListImpHandler "+ mListInfo.getCategoryString() + " handleMessage:" + event_string_table[msg.what+EVENT_NORMAL_LIST_IMP_HANDLER_BASE] + "(" + msg.what + ") arg1:" + msg.arg1 + " arg2:" + msg.arg2);

            if(mNormalListImpHandler != null) {
                switch(msg.what) {
                // obj is the boxed mask posted by setButtonLock; only those bits are released.
                case EVENT_FREE_LOCK_BUTTON :
                    if(msg.obj != null){
                        MLog.v(NORNALMODE_IMP_TAG, "-MASK:"+ Long.toBinaryString(mLockMask) + " CLEAR MASK:" + Long.toBinaryString((Long)msg.obj));
                        mLockMask = MusicLibraryUtils.clearMask(mLockMask, (Long)msg.obj);
                        MLog.v(NORNALMODE_IMP_TAG, "=MASK:"+ Long.toBinaryString(mLockMask));
                    }
                    break;
                // arg1 is the result from AddingPlaylistTask and arg2 the target playlist id. -7
                // marks the now-playing queue, for which only a message is shown (347). For a real
                // playlist, success uses 356 to close the picker and failure uses 345.
                case EVENT_QUICK_ADDING_PLAYLIST_COMPLETE :
                    if(mDialog != null) {
                        mDialog.dismissAllowingStateLoss();
                    }
                    // 0 means everything was added; 1 means part of the selection was already
                    // present.
                    if(msg.arg1 == 0) {
                        // Example: arg1 1 and arg2 -7 show the partial-duplicate message and keep
                        // the screen open.
                        if(msg.arg2 == -7) {
                            showToastAndProcess(347, R.string.popupSuccessToAddPlaylist, null);
                        }
                        else {
                            showToastAndProcess(356, R.string.popupSuccessToAddPlaylist, null);
                        }
                    }
                    else if(msg.arg1 == 1) {
                        if(msg.arg2 == -7) {
                            showToastAndProcess(347, R.string.popupPlaylistDuplicationSuccess, null);
                        }
                        else {
                            showToastAndProcess(356, R.string.popupPlaylistDuplicationSuccess, null);
                        }
                    }
                    else if(msg.arg1 == 2) {
                        // 2 means nothing new was added, reported the same way for any target.
                        showToastAndProcess(347, R.string.popupPlaylistDuplicationError, null);
                    }
                    else if(msg.arg1 == 3) {
                        if(msg.arg2 == -7) {
                            showToastAndProcess(347, R.string.popupNoneAddPlaylist, null);
                        }
                        else {
                            showToastAndProcess(345, R.string.popupNoneAddPlaylist, null);
                        }
                    }
                    else {
                        if(msg.arg2 == -7) {
                            showToastAndProcess(347, R.string.popupFailToAddPlaylist, null);
                        }
                        else {
                            showToastAndProcess(345, R.string.popupFailToAddPlaylist, null);
                        }

                    }
                    break;
                // Both make-playlist events open the same name box, prefilled with the default
                // playlist name for the fragment's category. The listener keeps the list info from
                // obj, which holds the items to add.
                case EVENT_QUICK_MAKE_PLAYLIST_AUDIOIDS:
                case EVENT_QUICK_MAKE_PLAYLIST_GROUPID: {
                    LibraryCategoryInfo listInfo = (LibraryCategoryInfo) msg.obj;
                    AddToPlaylistMakeDoneListener listener = new AddToPlaylistMakeDoneListener(listInfo);
                    mDialog = SkyDialogFragment.showEditBoxDialog(getActivity(), R.string.TitleMakePlaylist, R.string.NewPlayListName,
                            getDBInterface().getDefaultPlaylistName(mListInfo.getCategoryType()),
                            listener);
                    break;
                }
                // Same name box as the quick-menu variant, but the done click goes through
                // OnMakePlayListDoneListener, which only checks the name.
                case EVENT_MENU_MAKE_PLAYLIST:
                    mDialog = SkyDialogFragment.showEditBoxDialog(getActivity(), R.string.TitleMakePlaylist, R.string.NewPlayListName,
                            getDBInterface().getDefaultPlaylistName(mListInfo.getCategoryType()),
                            OnMakePlayListDoneListener);
                    break;
                // obj is the trimmed name from the edit box.
                case EVENT_MAKE_PLAYLIST:
                    startMakePlaylist((String)msg.obj);
                    break;
                // arg1 is the playlist id; its current name is loaded from the database to prefill
                // the box.
                case EVENT_RENAME_PLAYLIST:
                    mDialog = SkyDialogFragment.showEditBoxDialog(getActivity(), R.string.TitleRenamePlaylist, R.string.NewPlayListName,
                            MusicDBManager.getPlaylistName(mListInfo.getCategoryType(), getActivity(), msg.arg1),
                            new OnPlaylistRenameDoneListener(msg.arg1));
                    break;
                // obj is the Integer playlist id from option item 16. The track picker opens in
                // edit mode 1001 starting from category 1.
                case EVENT_ADD_PLAYLIST:
                    startEditPlayList(1, 1001, null, ((Integer)msg.obj).intValue());
                    break;
                // arg1 is the deleted count and arg2 the category, passed on as data with dialog
                // id 336.
                case EVENT_QUICK_DELETE_COMPLETE: {
                    if(mDialog != null) {
                        mDialog.dismissAllowingStateLoss();
                    }
                    if(msg.arg1 > 0) {
                        // Any positive count counts as success, even when fewer rows were deleted
                        // than selected.
                        showToastAndProcess(336,  R.string.popupDeleted, msg.arg2);
                    } else {
                        showToastAndProcess(347, R.string.popupDeleteFail, null);
                    }
                    break;
                }
                // Same pattern for removals. removeServiceQueueTask always posts arg1 1 here, so a
                // queue removal is always reported with popupRemoved.
                case EVENT_QUICK_REMOVE_COMPLETE:
                {
                    if(mDialog != null) {
                        mDialog.dismissAllowingStateLoss();
                    }
                    if(msg.arg1 > 0) {
                        showToastAndProcess(360,  R.string.popupRemoved, msg.arg2);
                    } else {
                        showToastAndProcess(347, R.string.popupRemoveFail, null);
                    }
                    break;
                }
                // obj is the result of MassRearrangeQueueTask: 0 means the queue was updated, 6
                // means the order was unchanged, and anything else, including its default 4, is a
                // failure.
                case EVENT_REARRANGE_COMPLETE:
                {
                    if(mDialog != null) {
                        mDialog.dismissAllowingStateLoss();
                    }
                    if(msg.obj != null) {
                        int fRet = (Integer) msg.obj ;
                        if(fRet == 0) {
                            showToastAndProcess(343, R.string.popupSaved, null);
                        } else if(fRet == 6) {
                            showToastAndProcess(347, R.string.popupNoRearranged, null);
                        } else {
                            showToastAndProcess(347, R.string.popupFail, null);
                        }
                    } else {
                        showToastAndProcess(347, R.string.popupFail, null);
                    }
                    break;
                }
                // Waits for the playlist future without blocking: it polls, then runs the
                // playback, and finally always closes mDialog unless a retry was scheduled.
                case EVENT_GETLIST_COMPLETE_PLAY: {
                    AsyncPlayInfomation playInfo = null;
                    if(msg.obj != null) {
                        PlayInterfaceImp.GetPlaylistAndPlayMessageFormat getPlaylistAndPlayMsg = (PlayInterfaceImp.GetPlaylistAndPlayMessageFormat)msg.obj;
                        Future<AsyncPlayInfomation> futureGetList = getPlaylistAndPlayMsg.mGetPlaylistFuture;
                        // Not done yet: the event is re-posted after 100 ms and the loading popup
                        // stays up.
                        if(futureGetList.isDone() == false) {
                            // poll again until the list is ready
                            MLog.w("Wait Complete getList");
                            if(mNormalListImpHandler != null) {
                                mNormalListImpHandler.removeMessages(EVENT_GETLIST_COMPLETE_PLAY);
                                Message retry = mNormalListImpHandler.obtainMessage(EVENT_GETLIST_COMPLETE_PLAY, 0, 0, getPlaylistAndPlayMsg);
                                mNormalListImpHandler.sendMessageDelayed(retry, 100);
                            }
                            break;
                        }
                        // The future is already done, so get returns at once; the timeout only
                        // guards the call. Any exception shows a failure message and then still
                        // falls into finally.
                        try {
                            playInfo = futureGetList.get(5, TimeUnit.SECONDS) ;
                        } catch(InterruptedException e) {
                            showToastAndProcess(347, R.string.popupFail, null);
                            e.printStackTrace();
                        } catch(ExecutionException e) {
                            showToastAndProcess(347, R.string.popupFail, null);
                            e.printStackTrace();
                        } catch(TimeoutException e) {
                            showToastAndProcess(347, R.string.popupFail, null);
                            e.printStackTrace();
                        } finally {
                            // Playback starts only with a non-empty list. A null or empty result
                            // shows the no-content message instead.
                            if(playInfo != null && playInfo.mPlayList != null && playInfo.mPlayList.length > 0) {
                                boolean startPlayback = getPlaylistAndPlayMsg.mStartPlayback;
                                // When Global.isLGUPlus() is true, a request that was not meant to
                                // start playback still starts it if mOdfNotAvailable is set, so
                                // startPlayback becomes startPlayback OR mOdfNotAvailable.
                                if(Global.isLGUPlus() && !startPlayback) {
                                    startPlayback = playInfo.mOdfNotAvailable;
                                }
                                int ret = PlayInterfaceImp.runPlayerPlayback(getActivity(),
                                            getService(), getPlaylistAndPlayMsg.mPlayingCategory, playInfo.mPlayList, playInfo.mStartPosition, startPlayback);
                                // -2 means no playback service yet. A copy of the message is sent
                                // again after 100 ms, up to 10 times (about one second), and then
                                // the counter resets and a failure is shown.
                                if(ret == -2) {
                                    // service not bound yet, retry
                                    MLog.e("Play Fail. PLAY_INTERFACE_ERROR_NO_SERVICE (If .. rotate Screen)");
                                    if(mRetryCount < 10) {
                                        // Message.obtain copies msg because the Looper recycles
                                        // the original once handleMessage returns.
                                        mNormalListImpHandler.sendMessageDelayed(Message.obtain(msg), 100);
                                        mRetryCount++;
                                        // Breaking out here skips the cancel and the dialog
                                        // dismissal, so the loading popup stays up during the
                                        // retry.
                                        break;
                                    }
                                    mRetryCount = 0;
                                    showToastAndProcess(347, R.string.popupFail, null);
                                }
                            }
                            else {
                                // With no result, the buffering popup is also closed, since the
                                // cloud path stores its popup there.
                                clearBufferingDialog();
                                showToastAndProcess(347, R.string.popupNoContentToPlay, null);
                            }
                            // Cancelling a completed future has no effect on its result; mDialog
                            // is closed for every path that reaches this point.
                            futureGetList.cancel(true);
                            if(mDialog != null) {
                                mDialog.dismissAllowingStateLoss();
                            }
                        }
                    }
                    break;
                }
                case EVENT_MOVE_TO_SECRETBOX_COMPLETE: {
                    // arg2 carries the result code of the move; arg1 is read but not used below.
                    final int arg1 = msg.arg1;
                    final int ret = msg.arg2;

                    // In the similarity list (category 40), a change notification on its URI lets
                    // the list query again after items were moved away.
                    if(mListInfo.isCategory(40) && getActivity() != null && getActivity().getContentResolver() != null) {
                        getActivity().getContentResolver().notifyChange(MusicSimilartySort.SimilarityUri, null);
                    }
                    if(mDialog != null) {
                        mDialog.dismissAllowingStateLoss();
                    }
                    // Only -1 (not enough space) is reported; any other result closes the popup
                    // silently.
                    if(ret == -1) {
                        showToastAndProcess(347, R.string.popupNoSpaceToMove, null);
                    }
                    break;
                }
                // obj is the array built by ShareMediaLickGroup, or null when the group had no
                // usable item.
                case EVENT_QUICK_SHARE_MEDIALINK_COMPLETE:
                    if(mDialog != null) {
                        mDialog.dismissAllowingStateLoss();
                    }
                    // The items are saved as the media-link queue and playback starts at index 0
                    // with offset 0.
                    if(msg.obj != null) {
                        MusicItemInfo[] arrItemInfo = (MusicItemInfo[]) msg.obj;
                        if(arrItemInfo != null && arrItemInfo.length > 0) {
                            MusicQueueDBManager.saveDLNAQueue(getActivity(), MusicLibraryUtils.toServiceItems(arrItemInfo), arrItemInfo.length);
                            MusicLibraryUtils.startMediaLink(getActivity(), 0, 0);
                        } else {
                            showToastAndProcess(347, R.string.popupNoContentsMediaLink, null);
                        }
                    } else {
                        showToastAndProcess(347, R.string.popupNoContentsMediaLink, null);
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Background job that collects the selected tracks from explicit audio ids or from one group,
     * then adds them to the now-playing queue (edit playlist id -7), a cloud playlist or a local
     * playlist. It posts mMessageCode with the result and the playlist id. It keeps a strong
     * reference to the fragment for the service, database and handler.
     */
    public static class AddingPlaylistTask implements Runnable {
        LibraryCategoryInfo mAddingListInfo;
        int mMessageCode;
        ListNormalModeImp mContextMenuImp;
        public AddingPlaylistTask(ListNormalModeImp impl, LibraryCategoryInfo addingListInfo, int messageCode) {
            mAddingListInfo = addingListInfo;
            mMessageCode = messageCode;
            mContextMenuImp = impl;
        }

        // 0: all added, 1: some were already queued, 2: nothing new, 3: no service or nothing selected, 4: service error
        private synchronized int addToNowplayingList(LibraryCategoryInfo listInfo, Collection<SelectManager.SelectInfo> selectedList) {
            // Codes are computed against the live service queue, so the result depends on the
            // queue contents at the time of the call.
            IMusicPlaybackService service = mContextMenuImp.getService();
            if(service != null && selectedList != null && selectedList.size() > 0) {
                try {
                    // Maps each queued audio id to its index, so duplicate checks on the selection
                    // are hash lookups instead of scans.
                    final HashMap<Long, Integer> searchTable = new HashMap<Long, Integer>();
                    ArrayList<MusicItemInfo> newAddArrList = new ArrayList<MusicItemInfo>();
                    MusicItemInfo originalList[] = MusicLibraryUtils.fromServiceItems(service.getQueue());
                    for(int j = 0; originalList != null && j < originalList.length; j++) {
                        searchTable.put(Long.valueOf(originalList[j].getAudioID()), Integer.valueOf(j));
                    }
                    for (SelectManager.SelectInfo selectInfo : selectedList) {
                        SelectManager.ContentSelectInfo contentsInfo = (SelectManager.ContentSelectInfo) selectInfo;
                        // Entries already in the queue are skipped; this is what makes the result
                        // 1 or 2 instead of 0.
                        if( !searchTable.containsKey(contentsInfo.audioID) ) {
                            // The task's list info is switched to category 1 unless it is category
                            // 34. This changes the shared object, not a copy.
                            if(listInfo.isNotCategory(34)) {
                                listInfo.setCategoryType(1);
                            }
                            // Entries without item info or with a negative audio id are dropped.
                            // They also count toward the "some skipped" result.
                            if(contentsInfo.mCntInfo != null && contentsInfo.mCntInfo.getAudioID() >= 0) {
                                MLog.v(" contentsInfo.mCntInfo:" + contentsInfo.mCntInfo.getTitle() + " audioID:" + contentsInfo.mCntInfo.getAudioID());
                                newAddArrList.add(contentsInfo.mCntInfo.clone());
                            }
                        }
                    }
                    searchTable.clear();
                    if(newAddArrList.size() > 0) {
                        MusicItemInfo[] arrItemList = newAddArrList.toArray(new MusicItemInfo[newAddArrList.size()]);
                        // The new items are sent to the service in one enqueue call.
                        service.enqueue(MusicLibraryUtils.toServiceItems(arrItemList), 3);

                        // If the queue was empty before the add, the service is paused right after
                        // the enqueue.
                        if(originalList == null || originalList.length == 0) {
                            service.pause();
                        }
                        newAddArrList.clear();
                        // Example: 5 selected, 2 already queued, 3 enqueued, so 3 != 5 and the
                        // result is 1. If all 5 are new the result is 0.
                        return (arrItemList.length != selectedList.size()) ? 1 : 0;
                    }
                    newAddArrList.clear();
                    return 2;
                } catch(RemoteException e) {
                    e.printStackTrace();
                    return 4;
                }
            } else {
                // 3 covers a missing service and an empty or null selection, for example when
                // neither an id list nor a group category was given.
                return 3;
            }
        }

        @Override
        public void run() {
            // Start time for the minimum-duration wait used on the now-playing path below.
            long startTime = System.currentTimeMillis();
            int result;
            Collection<SelectManager.SelectInfo> selectedList = null;
            // Explicit-id path: each id is queried on its own and only the first row is used. An
            // id with no row is dropped without error, and each cursor is closed within the loop.
            if(mAddingListInfo.getAddingPlaylistIDs() != null && mAddingListInfo.getAddingPlaylistIDs().length != 0) {
                long[] addingLists = mAddingListInfo.getAddingPlaylistIDs();
                int listCount =addingLists.length;
                selectedList = new ArrayList<SelectManager.SelectInfo>();
                if(listCount > 0) {
                    for(int i = 0; i < listCount; i++) {
                        int queryCategory = 1;
                        // Cloud song categories look the ids up in category 10 instead of the
                        // local track category 1.
                        if(mAddingListInfo.isUplusBoxSongCategory()) {
                            queryCategory = 10;
                        }
                        Cursor cursor = MusicDBManager.queryTrackList(mContextMenuImp.getActivity(), queryCategory, 1000, -1, String.valueOf(addingLists[i]), -1);
                        MusicItemInfo info;
                        if(cursor != null && cursor.moveToFirst()) {
                            info = new MusicItemInfo(cursor, MusicItemInfo.chooseCntsType(queryCategory));
                            MLog.d("info:"+info);
                            selectedList.add(new SelectManager.ContentSelectInfo(mAddingListInfo.getCategoryType(), null, info));
                        }
                        if(cursor != null) {
                            cursor.close();
                        }
                    }
                }
            } else if(mAddingListInfo.isGroupCategory()) {
                // Group path: the child list of the chosen group is queried and every row, from 0
                // to its count, becomes a selection entry.
                LibraryCategoryInfo childInfo = mAddingListInfo.child(mAddingListInfo.getAddingPlaylistGroupID());
                Cursor chilCursor = mContextMenuImp.getDBInterface().queryList(childInfo);
                selectedList = SelectManager.makeSelectionList(
                        mContextMenuImp.getActivity(), childInfo, chilCursor, 0, chilCursor.getCount(),null);
                if(chilCursor != null) {
                    chilCursor.close();
                }
            }
            // The target is chosen by edit playlist id. -7 adds to the now-playing queue and then
            // waits via guarentee1SecSleep from startTime, while addPlaylistFromQuickMenu always
            // shows the saving popup for -7.
            if(mAddingListInfo.getEditPlaylistID() == -7) {
                result = addToNowplayingList(mAddingListInfo, selectedList);
                MusicLibraryUtils.guarentee1SecSleep(startTime);
            } else if(mAddingListInfo.isUplusBoxSongCategory()) {
                // Cloud song categories insert into the cloud playlist of this category; all
                // others go to the local playlist.
                result = mContextMenuImp.getDBInterface().insertCloudPlaylistSongs(mAddingListInfo.getCategoryType(), mAddingListInfo.getEditPlaylistID(), selectedList);
            } else {
                result = mContextMenuImp.getDBInterface().insertPlaylistSongs(mAddingListInfo.getEditPlaylistID(), selectedList);
            }
            // arg2 carries the playlist id, so the handler can tell the -7 now-playing case from a
            // real playlist.
            if(mContextMenuImp.getHandler() != null) {
                mContextMenuImp.getHandler().obtainMessage(mMessageCode, result, mAddingListInfo.getEditPlaylistID()).sendToTarget();
            }
        }
    }

    /**
     * Opens the platform share chooser for one MediaStore audio item. It is posted on the handler
     * 300 ms after the quick-menu tap.
     */
    public static class SendRunnable implements Runnable {
        long mAudioID = -1;
        /**
         * A weak reference, so the pending Runnable does not keep the activity in memory; if the
         * context is gone, run does nothing.
         */
        WeakReference<Context> mContextRef = null;
        public SendRunnable(Context context, long audioID) {
            super();
            mAudioID = audioID;
            mContextRef = new WeakReference<Context>(context);
        }

        @Override
        public void run(){
            if(mContextRef.get() != null) {
                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mAudioID);
                String mimeType = MusicDBInfo.getMineType(mContextRef.get(), mAudioID);

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
                sendIntent.putExtra("exit_on_sent", true);
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sendIntent.setType(mimeType);
                mContextRef.get().startActivity(Intent.createChooser(sendIntent, mContextRef.get().getString(R.string.QMenuSend)));
            }
        }
    }


    /**
     * Background deletion of a prepared selection. It posts mMessageCode with the deleted count,
     * the category and the selection list.
     */
    public static class QuickMenuDelete implements Runnable {
        LibraryCategoryInfo mListInfo;
        Collection<SelectManager.SelectInfo> mSelectedList;
        MusicDBManager mDBInterface;
        NormalListImpHandler mHandler;
        int mMessageCode;
        public QuickMenuDelete(LibraryCategoryInfo listInfo, Collection<SelectManager.SelectInfo> selectedList,
                MusicDBManager dbInterface, NormalListImpHandler handler, int messageCode) {
            // The list info is cloned here, so later changes to the caller's object cannot change
            // the category of this job.
            mListInfo = listInfo.clone();
            mSelectedList = selectedList;
            mDBInterface = dbInterface;
            mHandler = handler;
            mMessageCode = messageCode;
        }

        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            // Runs on the executor and holds no lock itself; any locking is up to deleteSongs.
            int deletecount = mDBInterface.deleteSongs(mListInfo, mSelectedList);
            MusicLibraryUtils.guarentee1SecSleep(startTime);
            if(mHandler != null) {
                mHandler.obtainMessage(mMessageCode, deletecount, mListInfo.getCategoryType(), mSelectedList).sendToTarget();
            }
        }
    }

    /**
     * Pushes a user-reordered now-playing list to the playback service. It reads the rearranged
     * cursor into items of type 3, compares them with the service queue, and calls setQueue only
     * when the order differs. It returns and posts 0, 6 or 4.
     */
    public static class MassRearrangeQueueTask implements Callable<Integer> {
        IMusicPlaybackService mServiceBinder = null;
        Object mCursorLock = null;
        Cursor mCursor;
        NormalListImpHandler mHandler;
        ListNormalModeImp mNormalModeImp = null;
        public MassRearrangeQueueTask(ListNormalModeImp normalModeImp, Cursor cursor) {
            super();
            mCursor = cursor;
            mNormalModeImp = normalModeImp;
            // Service, lock and handler are captured at construction on the UI thread, so the job
            // does not touch the fragment from the executor.
            mServiceBinder = mNormalModeImp.getService();
            mCursorLock =  mNormalModeImp.getCursorLock();
            mHandler = mNormalModeImp.getHandler() ;
        }

        // true if the new order differs from the service queue
        private boolean checkChanged(MusicItemInfo[] newQueue) {
            boolean changed = false;
            try {
                MusicItemInfo[] originalQueue = MusicLibraryUtils.fromServiceItems(mServiceBinder.getQueue());
                // Only the common prefix is compared. For example, new [a,b] against old [a,b,c]
                // counts as unchanged, and a RemoteException also yields false.
                for(int i = 0; i < Math.min(newQueue.length, originalQueue.length); i++) {
                    if(newQueue[i].getAudioID() != originalQueue[i].getAudioID()) {
                        changed = true;
                        break;
                    }
                }
            } catch( RemoteException e ) {
                e.printStackTrace();
            }
            return changed;
        }

        @Override
        public Integer call() {
            // 4 stays the result when the service is missing or setQueue throws.
            int result = 4;
            MusicItemInfo[] tmpList = null;
            // The lock is held only while reading rows, so the owner cannot swap or close the
            // cursor mid-read; the remote call runs after the lock is released.
            synchronized (mCursorLock)
            {
                if( mCursor != null )
                {
                    int nCount = mCursor.getCount();
                    tmpList = new MusicItemInfo[nCount];
                    for( int i = 0; i < nCount; i++ )
                    {
                        mCursor.moveToPosition(i);
                        tmpList[i] = new MusicItemInfo(mCursor, 3);
                    }
                }
            }
            // An unchanged order skips the remote call and reports 6.
            if (checkChanged(tmpList)) {
                try {
                    if( mServiceBinder != null ) {
                        mServiceBinder.setQueue(MusicLibraryUtils.toServiceItems(tmpList));
                        result = 0;
                    }
                } catch( RemoteException e ) {
                    e.printStackTrace();
                }
            } else {
                result = 6;
            }
            if(mHandler != null) {
                mHandler.obtainMessage(NormalListImpHandler.EVENT_REARRANGE_COMPLETE, Integer.valueOf(result)).sendToTarget();
            }
            return result;
        }
    }

    /**
     * Result of the playlist future: the items to play and the index to start at. mOdfNotAvailable
     * is computed once from the start item.
     */
    public static class AsyncPlayInfomation {
        public final MusicItemInfo[] mPlayList;
        public final int mStartPosition;
        public final boolean mOdfNotAvailable;

        public AsyncPlayInfomation(MusicItemInfo[] list, int startPosition) {
            mPlayList = list;
            mStartPosition = startPosition;
            // Only when Global.isLGUPlus() is true: set when the start item has a path that is DRM
            // content and is not currently available. startPosition must be a valid index whenever
            // the list is not null.
            if(Global.isLGUPlus()) {
                if(list != null && !TextUtils.isEmpty(list[startPosition].szData) && MusicLibraryUtils.IsDrmContents(list[startPosition].szData) &&
                        !MusicLibraryUtils.IsDrmAvailable(list[startPosition].szData)) {
                    mOdfNotAvailable = true;
                } else {
                    mOdfNotAvailable = false;
                }
            } else {
                mOdfNotAvailable = false;
            }
        }
    }


    /**
     * Collects the items of one group on the executor for media-link sharing. It posts an array,
     * or null when the group has no usable item.
     */
    static class ShareMediaLickGroup implements Runnable {
        WeakReference<Context> mContextRef;
        LibraryCategoryInfo mListInfo;
        NormalListImpHandler mHandler;
        int mMessage;
        String mExtraVal;

        public ShareMediaLickGroup(Context context, LibraryCategoryInfo info, String extraVal,  NormalListImpHandler handler, int message) {
            // The context is held weakly, since the job runs after the tap and must not keep the
            // activity alive.
            mContextRef = new WeakReference<Context>(context);
            mListInfo = info;
            mHandler = handler;
            mMessage = message;
            mExtraVal = extraVal;
        }

        @Override
        public void run() {
            ArrayList<MusicItemInfo> lists = new ArrayList<MusicItemInfo>();
            LibraryCategoryInfo childInfo = mListInfo.child(mExtraVal);
            Cursor cursor = MusicDBManager.query(mContextRef.get(), childInfo, true);
            if(cursor != null) {
                for(int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    // DRM items are left out, so a group made only of DRM items posts null and
                    // shows popupNoContentsMediaLink.
                    if(MusicLibraryUtils.IsDrmContents(cursor) == false) {
                        lists.add(new MusicItemInfo(cursor, MusicItemInfo.chooseCntsType(childInfo.getCategoryType())));
                    }
                }
                cursor.close();
            }
            MusicItemInfo[] arrItemInfo = null;
            // An empty list becomes null rather than an empty array; the handler treats both the
            // same.
            if(lists != null && lists.size() > 0) {
                arrItemInfo = lists.toArray(new MusicItemInfo[lists.size()]);
            }
            Message message = mHandler.obtainMessage(mMessage, arrItemInfo);
            mHandler.sendMessage(message);
        }
    }

    /**
     * Saves the current list as a playlist by opening the playlist picker in edit mode 1006 with
     * the _id of every row as the items to add. It runs on the executor and switches to the UI
     * thread only to start the activity.
     */
    class SaveAsPlalistRunnable implements Runnable {
        Activity mActivity = null;
        Cursor mCursor = null;

        public SaveAsPlalistRunnable(Activity activity, Cursor cursor) {
            mActivity = activity;
            mCursor = cursor;
        }

        @Override
        public void run() {
            final Intent intent = new Intent(mActivity, MusicLibraryList.class);
            // The target is chosen from contentsType of the cursor's current row. Value 2 targets
            // cloud playlists (category 11, adding category 10); anything else targets local
            // playlists (6 and 9).
            synchronized( getCursorLock() ) {
                if(MusicDBInfo.getCursorInt(mCursor, "contentsType") == 2) {
                    intent.putExtra("com.almero.app.music.extras.category", 11);
                    intent.putExtra("com.almero.app.music.extras.editMode", 1006);
                    intent.putExtra("com.almero.app.music.extras.addingCategory", 10);
                } else {
                    intent.putExtra("com.almero.app.music.extras.category", 6);
                    intent.putExtra("com.almero.app.music.extras.editMode", 1006);
                    intent.putExtra("com.almero.app.music.extras.addingCategory", 9);
                }
            }
            long[] mediaIDList = null;
            // Every row's _id is copied under the owner's lock, so the cursor is not changed while
            // it is being walked.
            synchronized( getCursorLock() ) {
                if(mCursor != null) {
                    int nCount = mCursor.getCount();
                    mediaIDList = new long[nCount];
                    for(int i = 0; i < nCount; i++) {
                        mCursor.moveToPosition(i);
                        mediaIDList[i] = MusicDBInfo.getCursorLong(mCursor, "_id");
                    }
                }
            }
            if(mediaIDList != null) {
                intent.putExtra("com.almero.app.music.extras.addingLists", mediaIDList);
                // run executes on an executor thread, so the activity is started from the UI
                // thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SaveAsPlalistRunnable.this.mActivity.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Maps a bit-valued quick-menu id to an action. It returns false only for ids that match no
     * branch, including ids whose category or feature check fails (4096 needs category 6 or 11,
     * 8192 needs 10, and the DLNA and SafeBox ids need their Global switch).
     */
    public boolean launchQuickFunction(long menuID, LibraryCategoryInfo listInfo, Cursor currentCursor, int position, Object option, int uiMainPosition) {
        MLog.i(NORNALMODE_IMP_TAG, "launchQuickFunction menuID:"+ menuID + " categoryType"+ listInfo.getCategoryString() + " position:" + position + " option:" + option);
        boolean handled;
        if(menuID == 2L) {
            // A group that is about to be deleted is collapsed first, so the expandable list keeps
            // no open group for rows that go away.
            if(listInfo.isGroupCategory() && listInfo.isExpandableType()) {
                collapseExpListView(uiMainPosition);
            }
            quickMenuGroupDelete(listInfo, currentCursor, position);
            handled = true;
        } else if(menuID == 4L) {
            quickMenuSetAsRingTone(listInfo, currentCursor, position);
            handled = true;
        } else if(menuID == 8L) {
            quickMenuAddToPlayList(listInfo, currentCursor, position);
            handled = true;
        } else if(menuID == 16L) {
            quickMenuAddToNowPlayingList(listInfo, currentCursor, position);
            handled = true;
        } else if(menuID == 512L) {
            quickMenuStartAddPlaylist(listInfo, currentCursor, position);
            handled = true;
        } else if(menuID == 1024L) {
            quickMenuStartRemovePlaylist(listInfo, currentCursor, position);
            handled = true;
        } else if(menuID == 32L) {
            quickMenuRemove(listInfo, currentCursor, position);
            // the group disappears with its last item
            if(listInfo.isChildCategory() && LibraryCategoryInfo.isExpandableType(listInfo.getParentListType())
                    && currentCursor.getCount() == 1) {
                // A count of 1 means the removed row was the group's last child.
                collapseExpListView(uiMainPosition);
            }
            handled = true;
        } else if(menuID == 128L) {
            quickMenuDelete(listInfo, currentCursor, position);
            // After a delete in an expandable child list, the group is collapsed when its last row
            // goes.
            if(listInfo.isChildCategory() && LibraryCategoryInfo.isExpandableType(listInfo.getParentListType())) {
                // With the artist separator adapter in category 21 the threshold is 2 rows instead
                // of 1.
                if(Global.isArtistSeperatorAdapter() && listInfo.isCategory(21)
                        && currentCursor.getCount() == 2) {
                    collapseExpListView(uiMainPosition);
                } else if(currentCursor.getCount() == 1) {
                    collapseExpListView(uiMainPosition);
                }
            }
            handled = true;
        } else if(menuID == 64L) {
            quickMenuSend(listInfo, currentCursor, position);
            handled = true;
        } else if(menuID == 256L) {
            quickMenuProperties(listInfo, currentCursor, position);
            handled = true;
        } else if(menuID == 16384L) {
            quickMenuShareOnlineService(listInfo, currentCursor, position);
            handled = true;
        } else if(menuID == 2048L) {
            quickMenuRenamePlayList(listInfo, currentCursor, position);
            handled = true;
        } else if(menuID == 1L) {
            quickMenuResume(listInfo, currentCursor, position);
            handled = true;
        } else if(menuID == 4096L && (listInfo.isCategory(6) || listInfo.isCategory(11))) {
            // The playlist id column differs by category, so its name is resolved through the
            // wrapper for this category.
            int columnIndex = currentCursor.getColumnIndex(MusicDBInfo.PlayListWrapper.getColumnPlaylistID(listInfo.getCategoryType()));
            int playlistID = currentCursor.getInt(columnIndex);
            startRearrangeListInQuickMenu(listInfo.getCategoryType(), playlistID);
            handled = true;
        } else if(menuID == 8192L && listInfo.isCategory(10)) {
            // A new cloud client is made for each request; its responses go to mCloudHandler.
            CloudCreator creator = new CloudCreator(0, getActivity().getApplicationContext());
            CloudClient client = creator.createCloud();
            client.setOnResonseListener(mCloudHandler);
            client.requestDownload(currentCursor, position);
            handled = true;
        } else if(Global.isDLNAInterface() && (menuID == 131072L)) {
            // Shares one item or a whole group through the media-link path.
            quickMenuShareMediaLink(listInfo, currentCursor, position);
            handled = true;
        } else if(Global.isSafeBoxEnable() && (menuID == 32768L)) {
            if(listInfo.isGroupCategory() && listInfo.isExpandableType()) {
                collapseExpListView(uiMainPosition);
            }
            // the lock screen is confirmed first; the move continues from the activity result
            Intent fingerscanIntent = new Intent("com.almero.app.safebox.lockscreen");
            // Nothing is stored or started when no activity handles the lock-screen intent, but
            // the tap still counts as handled.
            if(getActivity().getPackageManager().resolveActivity(fingerscanIntent, 0) != null) {
                mSendToSafeBoxInfo = new SendToSafeBoxInfo();
                mSendToSafeBoxInfo.position = position;
                mSendToSafeBoxInfo.listInfo = listInfo.clone();
                // A copy is taken under the lock instead of keeping currentCursor, for use once
                // the lock-screen result comes back.
                mSendToSafeBoxInfo.cursor = MusicDBInfo.CopyCursor(currentCursor, getCursorLock());
                // Request code 5 marks a single-row move; the options menu uses 6 for the whole
                // list.
                getActivity().startActivityForResult(fingerscanIntent, 5);
            }
            handled = true;
        } else if(Global.isSafeBoxEnable() && (menuID == 65536L)) {
            quickMenuMoveFromSecretBox(listInfo, currentCursor, position);
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Only the now-playing list (category 9) is saved here. Its current cursor goes to
     * MassRearrangeQueueTask, and the saving popup is closed by EVENT_REARRANGE_COMPLETE. For
     * other categories, or with no cursor, nothing happens.
     */
    void reArrangeDone(int category) {
        if(category == 9) {
            Cursor mArrangedCursor = getCursor();
            if(mArrangedCursor != null) {
                ExecutorServiceAllocHelper.getExecutor().submit(new MassRearrangeQueueTask(this, mArrangedCursor));
                mDialog = SkyDialogFragment.showSavingPopupList(getActivity(), R.string.progressTitleReOrder, R.string.progressReOrderring);
            }
        }
    }

    /**
     * Static, so the pending move survives this instance and is shared by every instance of the
     * fragment.
     */
    public static SendToSafeBoxInfo mSendToSafeBoxInfo;
    /**
     * Opens the playlist picker for the tapped row. A group opens it with its group id once at
     * least one child exists; a single track opens it with a one-element audio id array.
     */
    private void quickMenuAddToPlayList(LibraryCategoryInfo listInfo, Cursor currentCursor, int position) {
        MLog.i(NORNALMODE_IMP_TAG, "quickMenuAddToPlayList Item("+position+")");
        MLog.i(NORNALMODE_IMP_TAG, "quickMenuAddToPlayList Category("+listInfo.getCategoryString()+")");

        // An empty group shows popupNoneAddPlaylist instead of opening an empty picker.
        if(listInfo.isGroupCategory()) {
            String addingListID = null;
            addingListID = listInfo.getGroupIDFromCursor(currentCursor);
            if(MusicDBManager.getCountList(getActivity(), listInfo.child(addingListID)) <= 0) {
                showToastAndProcess(347, R.string.popupNoneAddPlaylist, null);
            } else {
                startPlaylistAddList(listInfo.getCategoryType(), addingListID);
            }
        } else {
            long[] arrAudioIDList = new long[] {MusicDBInfo.getMediaID(listInfo.getCategoryType(), currentCursor)};
            if(arrAudioIDList != null && arrAudioIDList.length > 0) {
                startPlaylistAddList(listInfo.getCategoryType(), currentCursor, arrAudioIDList);
            } else {
                showToastAndProcess(347, R.string.popupNoneAddPlaylist, null);
            }
        }

    }

    /**
     * Adds the tapped row to the now-playing queue without a picker. A clone marked with edit
     * playlist id -7 goes straight to addPlaylistFromQuickMenu, so the list's own info is not
     * changed.
     */
    private void quickMenuAddToNowPlayingList(LibraryCategoryInfo listInfo, Cursor currentCursor, int position) {
        MLog.i(NORNALMODE_IMP_TAG, "quickMenuAddToNowPlayingList Item("+position+")");
        long[] arrAudioIDList = null;
        if(listInfo.isGroupCategory()) {
            String addingListID = null;
            addingListID = listInfo.getGroupIDFromCursor(currentCursor);
            if(MusicDBManager.getCountList(getActivity(), listInfo.child(addingListID)) <= 0) {
                showToastAndProcess(347, R.string.popupNoneAddPlaylist, null);
            } else {
                // A group is added through its group id, and AddingPlaylistTask expands it into
                // its child tracks.
                LibraryCategoryInfo addingListInfo = listInfo.clone();
                addingListInfo.setEditPlaylistID(-7);
                addingListInfo.setAddingPlaylistGroupID(addingListID);
                addingListInfo.setAddingPlaylistCategoryType(listInfo.getCategoryType());
                addPlaylistFromQuickMenu(addingListInfo);
            }
        } else {
            arrAudioIDList = new long[] {MusicDBInfo.getMediaID(listInfo.getCategoryType(), currentCursor)};
            if(arrAudioIDList != null && arrAudioIDList.length > 0) {
                LibraryCategoryInfo addingListInfo = listInfo.clone();
                addingListInfo.setEditPlaylistID(-7);
                addingListInfo.setAddingPlaylistIDs(arrAudioIDList);
                addingListInfo.setAddingPlaylistCategoryType(listInfo.getCategoryType());
                addPlaylistFromQuickMenu(addingListInfo);
            } else {
                showToastAndProcess(347, R.string.popupNoneAddPlaylist, null);
            }
        }
    }

    /**
     * Starts AddingPlaylistTask for a list info that already names its target playlist. -1 throws
     * at once because there is no target.
     */
    public void addPlaylistFromQuickMenu(LibraryCategoryInfo listInfo) {
        MLog.i(NORNALMODE_IMP_TAG, "addPlaylistFromQuickMenu listInfo:"+listInfo);
        if(listInfo.getEditPlaylistID() == -1) {
            throw new IllegalArgumentException("addPlaylistFromQuickMenu_playlist id is -1 ");
        }
        // The saving popup is shown for every now-playing add and for more than 100 explicit ids.
        // For example, 150 ids show it while 20 ids into a playlist do not.
        if(listInfo.getEditPlaylistID() == -7
                || (listInfo.getAddingPlaylistIDs() != null && listInfo.getAddingPlaylistIDs().length > 100)) {
            mDialog = SkyDialogFragment.showSavingPopupList(getActivity(), R.string.progressTitleAdd, R.string.progressAdding);
        }
        // The task gets addingPlaylist() of the info rather than the info itself, and reports
        // through EVENT_QUICK_ADDING_PLAYLIST_COMPLETE.
        ExecutorServiceAllocHelper.getExecutor().execute(new AddingPlaylistTask(this, listInfo.addingPlaylist(), NormalListImpHandler.EVENT_QUICK_ADDING_PLAYLIST_COMPLETE));
    }

    /**
     * Opens the track picker to add tracks to the tapped playlist, but only when the library has
     * some content.
     */
    private void quickMenuStartAddPlaylist(LibraryCategoryInfo listInfo, Cursor currentCursor, int position) {
        // The content count is taken with the shared executor passed in.
        if(MusicDBManager.getContentsCount(getActivity(), true, ExecutorServiceAllocHelper.getExecutor()) <= 0) {
            showToastAndProcess(347, R.string.popupNoneAddPlaylist, null);
        } else {
            int playlistID = currentCursor.getInt(
                    currentCursor.getColumnIndex(MusicDBInfo.PlayListWrapper.getColumnPlaylistID(listInfo.getCategoryType())));
            // A cloud playlist (11) starts the picker at category 10; local ones (6, 35) start at
            // category 1. Other categories do nothing.
            if(listInfo.isCategory(11)) {
                startEditPlayList(10, 1001, null, playlistID);
            } else if(listInfo.isCategory(6) || listInfo.isCategory(35)) {
                startEditPlayList(1, 1001, null, playlistID);
            }
        }
    }

    /**
     * Opens a member list of the tapped playlist in edit mode 1003 so members can be chosen for
     * removal. An empty playlist only shows popupNoneRemove.
     */
    private void quickMenuStartRemovePlaylist(LibraryCategoryInfo listInfo, Cursor currentCursor, int position) {
        if(listInfo.isCategory(6) || listInfo.isCategory(35) || listInfo.isCategory(11)) {
            int playlistID = currentCursor.getInt(
                    currentCursor.getColumnIndex(MusicDBInfo.PlayListWrapper.getColumnPlaylistID(listInfo.getCategoryType())));
            // Members are counted in the child category with the list's edit mode and the playlist
            // id as list id.
            int count = MusicDBManager.getCountList(getActivity(), listInfo.getChildCategoryType(), listInfo.getEditMode(), -1, String.valueOf(playlistID));
            if(count <= 0) {
                showToastAndProcess(347, R.string.popupNoneRemove, null);
            } else {
                startSelectList(listInfo.getChildCategoryType(), 1003, listInfo.getSearchMode(), String.valueOf(playlistID));
            }
        }
    }

    /**
     * Opens the rename box for the tapped playlist through the same 300 ms delayed event as the
     * options menu. arg1 and arg2 both carry the id, and the handler reads arg1.
     */
    private void quickMenuRenamePlayList(LibraryCategoryInfo listInfo, Cursor currentCursor, int position) {
        if(listInfo.isCategory(6) || listInfo.isCategory(35) || listInfo.isCategory(11)) {
            int playlistID = currentCursor.getInt(
                    currentCursor.getColumnIndex(MusicDBInfo.PlayListWrapper.getColumnPlaylistID(listInfo.getCategoryType())));
            String name = currentCursor.getString(
                    currentCursor.getColumnIndex(MusicDBInfo.PlayListWrapper.getColumnPlaylistName(listInfo.getCategoryType())));
            MLog.d(NORNALMODE_IMP_TAG, "quickMenuRenamePlayList  category:" + listInfo.getCategoryString() + " index:" + position + " name:" + name + " playlistID:" + playlistID);
            if(mNormalListImpHandler != null) {
                mNormalListImpHandler.removeMessages(NormalListImpHandler.EVENT_RENAME_PLAYLIST);
                Message msg = mNormalListImpHandler.obtainMessage(NormalListImpHandler.EVENT_RENAME_PLAYLIST, playlistID, playlistID);
                mNormalListImpHandler.sendMessageDelayed(msg, 300);
            }
        }
    }

    /**
     * Sets the tapped track as ringtone. Cloud songs are skipped, and DRM files are blocked by the
     * build checks below.
     */
    private void quickMenuSetAsRingTone(LibraryCategoryInfo listInfo, Cursor currentCursor, int position) {
        if(!listInfo.isUplusBoxSongCategory()) {
            long selectedAudioID = MusicDBInfo.getMediaID(listInfo.getCategoryType(), currentCursor);
            String szPath = null;
            // Now-playing rows (category 9) look the path up in the database by media id; other
            // lists read the _data column of the row.
            if(listInfo.isCategory(9)) {
                szPath = MusicDBInfo.getDataFieldType(getActivity(), selectedAudioID);
            }
            else {
                szPath = MusicDBInfo.getCursorString(currentCursor, "_data");
            }
            // When Global.isLGUPlus() is true, any DRM file is refused.
            if(Global.isLGUPlus()) {
                if(!TextUtils.isEmpty(szPath) && MusicLibraryUtils.IsDrmContents(szPath)) {
                    showToastAndProcess(347, R.string.popupDRMContentsRingtone, null);
                    return ;
                }
            } else if(Global.isSKTelecom()) {
                // When Global.isSKTelecom() is true, only DRM files that are not currently
                // available are refused.
                if(!TextUtils.isEmpty(szPath) && MusicLibraryUtils.IsDrmContents(szPath) && !MusicLibraryUtils.IsDrmAvailable(szPath)) {
                    showToastAndProcess(347, R.string.popupDRMContentsRingtoneExpired, null);
                    return ;
                }
            }
            if( MusicDBManager.setRingtone(getActivity(), selectedAudioID) ) {
                showToastAndProcess(347, R.string.popupSetasRingtone, null);
            } else {
                showToastAndProcess(347, R.string.popupFail, null);
            }
        }
    }

    /**
     * Group rows go through the same per-category rules as single rows.
     */
    private void quickMenuGroupDelete(LibraryCategoryInfo listInfo, Cursor currentCursor, int position) {
        quickMenuDelete(listInfo, currentCursor, position);
    }

    /**
     * Deletes the tapped row. How depends on the category: cloud playlists synchronously, category
     * 5 after a confirmation, other groups and tracks on the executor, and playlist members (23)
     * as tracks. Every path ends in EVENT_QUICK_DELETE_COMPLETE or a message.
     */
    private void quickMenuDelete(LibraryCategoryInfo listInfo, Cursor currentCursor, int position) {
        // A cloud playlist group is deleted on the UI thread, and the completion is posted with
        // category 11 as arg2.
        if(listInfo.isCategory(11)) {
            String groupID = listInfo.getGroupIDFromCursor(currentCursor);
            int delCount = getDBInterface().deleteGroupOnly(11, groupID, true);
            if(mNormalListImpHandler != null) {
                mNormalListImpHandler.obtainMessage(NormalListImpHandler.EVENT_QUICK_DELETE_COMPLETE, delCount, 11, null).sendToTarget();
            }
        } else if(listInfo.isGroupCategory()) {
            String groupID = listInfo.getGroupIDFromCursor(currentCursor);
            // In category 7, an empty group is reported with popupNoneDelete instead of running a
            // delete.
            if(listInfo.isCategory(7) && MusicDBManager.getCountList(getActivity(), listInfo.child(groupID)) <= 0) {
                showToastAndProcess(347, R.string.popupNoneDelete, null);
            } else {
                Collection<SelectManager.SelectInfo> selectedList = SelectManager.makeSelectionList(getActivity(), listInfo, currentCursor, position, 1, getCursorLock());
                // Category 5 asks first. The selection rides on the popup and is deleted by
                // QuestionPopupListener on 307.
                if(listInfo.isCategory(5)) {
                    askConfirmPopupList(R.string.Delete, R.string.popupQDelete, 307, selectedList);
                } else {
                    // A group selection of at least one entry always shows the saving popup,
                    // unlike the more-than-100 rule for single tracks.
                    if(selectedList != null && selectedList.size() >= 1) {
                        mDialog = SkyDialogFragment.showSavingPopupList(getActivity(), R.string.progressTitleDelete, R.string.progressDeleting);
                    }
                    ExecutorServiceAllocHelper.getExecutor().execute(
                            new QuickMenuDelete(listInfo, selectedList, getDBInterface(), mNormalListImpHandler, NormalListImpHandler.EVENT_QUICK_DELETE_COMPLETE));
                }
            }
        } else if(listInfo.isCategory(23)) {
            // For playlist members the clone is switched to category 1, and the group's grid album
            // art is cleared before the delete starts.
            Collection<SelectManager.SelectInfo> selectedList = SelectManager.makeSelectionList(getActivity(), listInfo,
                    currentCursor, position, 1, getCursorLock());
            LibraryCategoryInfo deleteInfo = listInfo.clone();
            deleteInfo.setCategoryType(1);
            MusicDBManager.clearGridAlbumart(listInfo.getCategoryType(), listInfo.getGroupIDFromChild(currentCursor));
            ExecutorServiceAllocHelper.getExecutor().execute(
                    new QuickMenuDelete(deleteInfo, selectedList, getDBInterface(), mNormalListImpHandler, NormalListImpHandler.EVENT_QUICK_DELETE_COMPLETE));
        } else {
            Collection<SelectManager.SelectInfo> selectedList = SelectManager.makeSelectionList(getActivity(), listInfo,
                    currentCursor, position, 1, getCursorLock());
            // A single row gives a selection of one, so the popup appears only if the selection
            // grows past 100 entries.
            if(selectedList != null && selectedList.size() > 100) {
                mDialog = SkyDialogFragment.showSavingPopupList(getActivity(), R.string.progressTitleDelete, R.string.progressDeleting);
            }
            ExecutorServiceAllocHelper.getExecutor().execute(
                    new QuickMenuDelete(listInfo, selectedList, getDBInterface(), mNormalListImpHandler, NormalListImpHandler.EVENT_QUICK_DELETE_COMPLETE));
        }
    }

    /**
     * Removes the tapped row from its list. Cloud playlist members are removed synchronously
     * through the content resolver, local playlist members through QuickMenuDelete, and
     * now-playing rows from the service queue; any other category only shows a failure.
     */
    private void quickMenuRemove(LibraryCategoryInfo listInfo, Cursor currentCursor, int position) {
        // Category 36 deletes the member row that has this fileID from the group's member URI, and
        // the removed count becomes arg1.
        if(listInfo.isCategory(36)) {
            String groupID = listInfo.getGroupIDFromChild(currentCursor);
            String FileID = MusicDBInfo.getCursorString(currentCursor, "fileID");
            ContentResolver resolver = getActivity().getContentResolver();
            Uri uri = MusicDBStore.Cloud.UPlusBox.Playlist.Members.getMemberContentUri(groupID);
            int delCount = resolver.delete(uri, "map_file_id=" + FileID, null);
            if(mNormalListImpHandler != null) {
                mNormalListImpHandler.obtainMessage(NormalListImpHandler.EVENT_QUICK_REMOVE_COMPLETE, delCount, 36, null).sendToTarget();
            }
        } else if(listInfo.isCategory(23)) {
            // Same job class as delete, but it reports through EVENT_QUICK_REMOVE_COMPLETE.
            Collection<SelectManager.SelectInfo> selectedList = SelectManager.makeSelectionList(getActivity(), listInfo,
                    currentCursor, position, 1, getCursorLock());
            if(selectedList != null && selectedList.size() > 100) {
                mDialog = SkyDialogFragment.showSavingPopupList(getActivity(), R.string.progressTitleRemove, R.string.progressRemoving);
            }
            ExecutorServiceAllocHelper.getExecutor().execute(
                    new QuickMenuDelete(listInfo, selectedList, getDBInterface(), mNormalListImpHandler, NormalListImpHandler.EVENT_QUICK_REMOVE_COMPLETE));
        } else if(listInfo.isCategory(9)) {
            // the now playing list is removed from the service queue
            long currentAudioID = MusicDBInfo.getMediaID(9, currentCursor);
            // The now-playing row is removed by audio id on the executor, and the task reports
            // back through the handler.
            ExecutorServiceAllocHelper.getExecutor().execute(new removeServiceQueueTask(getService(), currentAudioID, mNormalListImpHandler, NormalListImpHandler.EVENT_QUICK_REMOVE_COMPLETE));
        } else {
            showToastAndProcess(347, R.string.popupFail, null);
        }
    }

    /**
     * Opens the properties screen for the tapped track by media id and category.
     */
    private void quickMenuProperties(LibraryCategoryInfo listInfo, Cursor currentCursor, int position) {
        MLog.d(NORNALMODE_IMP_TAG, "quickMenuProperties iGroupPosition:" + position);
        long audioID = MusicDBInfo.getMediaID(listInfo.getCategoryType(), currentCursor);
        // A cloud item in the now-playing list switches the caller's listInfo to category 10, so
        // properties are shown as a cloud item.
        if(listInfo.isCategory(9) && MusicDBInfo.getCursorInt(currentCursor, "contentsType") == 2) {
            listInfo.setCategoryType(10);
        }
        Intent intent = new Intent(getActivity(), MusicPropertiesActivity.class);
        intent.putExtra("MusicID", audioID);
        intent.putExtra("Category", listInfo.getCategoryType());
        // SafeBox categories start it through the owner with request code 3; all other categories
        // use this fragment's startActivity.
        if(listInfo.isSafeBoxCategory()) {
            mListFragment.startActivityForResult(intent, 3);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Searches an online service for the tapped track. With no network it shows an info popup. On
     * mobile data without Wi-Fi it first warns, unless connect3GNoti was turned off; otherwise the
     * search starts at once.
     */
    private void quickMenuShareOnlineService(LibraryCategoryInfo listInfo, Cursor currentCursor, int position) {
        mOnlineSearchTitle = MusicDBInfo.getMediaTitle(listInfo.getCategoryType(), currentCursor);
        mOnlineSearchMediaID = MusicDBInfo.getMediaID(listInfo.getCategoryType(), currentCursor);
        // Title and id are stored before the network check, so the warning callback can use them
        // later.
        if(Util.chkNetworkEnable(getActivity())) {
            // warn once about mobile data unless the user chose not to be asked
            if(MusicLibraryUtils.is3GDataConnected(getActivity()) && !MusicLibraryUtils.isWIFIDataConnected(getActivity())) {
                // Defaults to true, so the warning appears until the user ticks the checkbox and
                // confirms.
                boolean is3gconnectNoti = MusicLibraryUtils.getPreference(getActivity(), "connect3GNoti", true);
                if(is3gconnectNoti) {
                    if(mDialog != null) {
                        mDialog.dismissAllowingStateLoss();
                    }
                    mDialog = SkyDialogFragment.showCheckboxAskPopupList(getActivity(), R.string.Information,
                            R.string.popup3GNetworkWarning, R.string.popupRememberDecision, SkyDialogFragment.DIALOG_BUTTON_TYPE_YES_NO, mOnMelon3GPopupCallback);
                } else {
                    startOnlineSearch(mOnlineSearchTitle, mOnlineSearchMediaID);
                }
            } else {
                startOnlineSearch(mOnlineSearchTitle, mOnlineSearchMediaID);
            }
        } else {
            if(mDialog != null) {
                mDialog.dismissAllowingStateLoss();
            }
            mDialog = SkyDialogFragment.showInformPopupList(getActivity(), R.string.Information,
                    R.string.popupNetworkUnavailable, 3, null, null);
        }
    }

    /**
     * Shares the tapped local track through the chooser. DRM files and cloud songs are not sent.
     */
    private void quickMenuSend(LibraryCategoryInfo listInfo, Cursor currentCursor, int position) {
        if(!listInfo.isUplusBoxSongCategory()) {
            long mediaID = MusicDBInfo.getMediaID(listInfo.getCategoryType(), currentCursor);
            String path = MusicDBInfo.getDataFieldType(getActivity(), mediaID);
            // The path comes from the database by media id, not from the row, so every list
            // category is checked the same way.
            if(MusicLibraryUtils.IsDrmContents(path)) {
                showToastAndProcess(347, R.string.popupDRMContentsSend, null);
            } else {
                // Posted with a 300 ms delay on the fragment handler, so onDestroy's clearMessage
                // can still cancel it.
                SendRunnable sendRunnable = new SendRunnable(getActivity(), mediaID);
                if(mNormalListImpHandler != null) {
                    mNormalListImpHandler.postDelayed(sendRunnable, 300);
                }
            }
        }
    }

    /**
     * Plays the tapped group through the owner's play interface with the third argument false.
     */
    private void quickMenuResume(LibraryCategoryInfo listInfo, Cursor currentCursor, int position) {
        mListFragment.mPlayInterface.playGroupPlayback(listInfo, listInfo.getGroupIDFromCursor(currentCursor), false);
    }

    /**
     * Shares to the media-link player. A group is collected on the executor behind a saving popup;
     * a single non-DRM track is queued at once. Cloud songs are skipped.
     */
    private void quickMenuShareMediaLink(LibraryCategoryInfo listInfo, Cursor currentCursor, int position) {
        if(!listInfo.isUplusBoxSongCategory()) {
            // The saving popup is closed by EVENT_QUICK_SHARE_MEDIALINK_COMPLETE when the group
            // job posts its result.
            if(listInfo.isGroupCategory()) {
                mDialog = SkyDialogFragment.showSavingPopupList(getActivity(),
                        R.string.progressTitleMediaLinkSelectPlay, R.string.progressMediaLinkSelectPlaying);
                String groupID = listInfo.getGroupIDFromCursor(currentCursor);
                ExecutorServiceAllocHelper.getExecutor().execute(
                        new ShareMediaLickGroup(getActivity(), listInfo, groupID, mNormalListImpHandler, NormalListImpHandler.EVENT_QUICK_SHARE_MEDIALINK_COMPLETE));
            } else {
                MusicItemInfo info = new MusicItemInfo(currentCursor, MusicItemInfo.chooseCntsType(listInfo.getCategoryType()));
                MusicItemInfo[] infos = {info};
                // A single DRM track is refused with popupNoContentsMediaLink.
                if(!MusicLibraryUtils.IsDrmContents(info.szData) && infos != null && infos.length > 0) {
                    MusicQueueDBManager.saveDLNAQueue(getActivity(), MusicLibraryUtils.toServiceItems(infos), infos.length);
                    MusicLibraryUtils.startMediaLink(getActivity(), 0, 0);
                } else {
                    showToastAndProcess(347, R.string.popupNoContentsMediaLink, null);
                }
            }
        }
    }

    /**
     * Starts the SafeBox transfer for the tapped row: a group by its group id, a track by its
     * media id.
     */
    public void quickMenuMoveToSecretBox(LibraryCategoryInfo listInfo, Cursor currentCursor, int position) {
        if(listInfo.isGroupCategory()) {
            String groupID = listInfo.getGroupIDFromCursor(currentCursor);
            TransferService.transferGroupToSafeBox(getActivity(), listInfo, groupID);
        } else {
            long audioID = MusicDBInfo.getMediaID(listInfo.getCategoryType(), currentCursor);
            TransferService.transferCotentToSafeBox(getActivity(), listInfo, audioID);
        }
    }

    /**
     * Same rules as the instance version, for callers that have only a context.
     */
    public static void quickMenuMoveToSecretBox(Context context, LibraryCategoryInfo listInfo, Cursor currentCursor, int position) {
        if(listInfo.isGroupCategory()) {
            String groupID = listInfo.getGroupIDFromCursor(currentCursor);
            TransferService.transferGroupToSafeBox(context, listInfo, groupID);
        } else {
            long audioID = MusicDBInfo.getMediaID(listInfo.getCategoryType(), currentCursor);
            TransferService.transferCotentToSafeBox(context, listInfo, audioID);
        }
    }

    /**
     * Moves one track out of the SafeBox by its media id.
     */
    private void quickMenuMoveFromSecretBox(LibraryCategoryInfo listInfo, Cursor currentCursor, int position) {
        long mediaID = MusicDBInfo.getMediaID(listInfo.getCategoryType(), currentCursor);
        TransferService.transferCotentFromSafeBox(getActivity(), mediaID);
    }

    /**
     * Removes one audio id from the service queue on the executor. After the minimum wait it
     * always posts arg1 1 and arg2 9, whether or not the remote call succeeded.
     */
    public class removeServiceQueueTask implements Runnable {
        long mAudioID;
        IMusicPlaybackService mServiceBinder;
        NormalListImpHandler mHandler;
        int mMessageCode;
        public removeServiceQueueTask(IMusicPlaybackService service,
                long audioID, NormalListImpHandler handler, int messageCode) {
            super();
            mAudioID = audioID;
            mServiceBinder = service;
            mHandler = handler;
            mMessageCode = messageCode;
        }

        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            // Without a service nothing is removed, but the completion is still posted.
            if(mServiceBinder != null) {
                try {
                    long[] tmpList2 = {mAudioID};
                    mServiceBinder.removeQueues(tmpList2);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // The wait is measured from startTime, so the remove popup timing does not depend on
            // how fast the service answered.
            MusicLibraryUtils.guarentee1SecSleep(startTime);
            if(mHandler != null) {
                mHandler.obtainMessage(mMessageCode, 1, 9, null).sendToTarget();
            }
        }
    }

    /**
     * Opens the make-playlist name box 300 ms later. An info without explicit ids uses the GROUPID
     * event, one with ids uses AUDIOIDS, and each event cancels its own pending copy first.
     */
    public void makeAndAddPlaylist(LibraryCategoryInfo listInfo) {
        if(mNormalListImpHandler != null) {
            // Both events end in the same dialog; only the event number differs.
            if(listInfo.getAddingPlaylistIDs() == null) {
                mNormalListImpHandler.removeMessages(NormalListImpHandler.EVENT_QUICK_MAKE_PLAYLIST_GROUPID);
                Message msg = mNormalListImpHandler.obtainMessage(NormalListImpHandler.EVENT_QUICK_MAKE_PLAYLIST_GROUPID, listInfo);
                mNormalListImpHandler.sendMessageDelayed(msg, 300);
            } else {
                mNormalListImpHandler.removeMessages(NormalListImpHandler.EVENT_QUICK_MAKE_PLAYLIST_AUDIOIDS);
                Message msg = mNormalListImpHandler.obtainMessage(NormalListImpHandler.EVENT_QUICK_MAKE_PLAYLIST_AUDIOIDS, listInfo);
                mNormalListImpHandler.sendMessageDelayed(msg, 300);
            }
        }
    }

    /**
     * Updates option items 4, 4096 and 65536 for the current list and returns true when at least
     * one of them is enabled or visible. Categories other than 29, 30, 39 and 6 are left as they
     * are and return false.
     */
    public boolean prepareOptionsMenuInFragment(Menu menu) {
        MLog.d(NORNALMODE_IMP_TAG, "prepareOptionsMenuInFragment");
        boolean optionsMenuRet = false;
        // For these lists the items stay visible and are only disabled, either when there is no
        // cursor or when it has zero rows.
        if(mListInfo.isCategory(29) || mListInfo.isCategory(30) || mListInfo.isCategory(39)) {
            boolean isEmpty = (getCursor() == null || getCursor().getCount() == 0);
            MenuItem menuItem = menu.findItem(4);
            if(menuItem != null) {
                menuItem.setEnabled(!isEmpty);
                optionsMenuRet |= !isEmpty;
            }
            menuItem = menu.findItem(4096);
            if(menuItem != null) {
                menuItem.setEnabled(!isEmpty);
                optionsMenuRet |= !isEmpty;
            }
            menuItem = menu.findItem(65536);
            if(menuItem != null) {
                menuItem.setEnabled(!isEmpty);
                optionsMenuRet |= !isEmpty;
            }
            MLog.w("optionsMenuRet RET:" + optionsMenuRet);
        } else if(mListInfo.isCategory(6)) {
            // For category 6, item 4 is shown when a real playlist exists, and 4096 and 65536 are
            // shown only when the library also has content. Example: playlists exist but the
            // library is empty, so only item 4 is visible.
            int real_count = MusicDBManager.getContentsCount(getActivity(), true, null);
            boolean hasRealPlaylist = MusicDBInfo.isRealPlaylistAvailable(getCursor(), getCursorLock());
            MenuItem menuItem = menu.findItem(4);
            if(menuItem != null) {
                menuItem.setVisible(hasRealPlaylist);
                optionsMenuRet |= hasRealPlaylist;
            }
            menuItem = menu.findItem(4096);
            if(menuItem != null) {
                menuItem.setVisible(real_count > 0 && hasRealPlaylist);
                optionsMenuRet |= (real_count > 0 && hasRealPlaylist);
            }
            menuItem = menu.findItem(65536);
            if(menuItem != null) {
                menuItem.setVisible(real_count > 0 && hasRealPlaylist);
                optionsMenuRet |= (real_count > 0 && hasRealPlaylist);
            }
            MLog.w("optionsMenuRet RET:" + optionsMenuRet);
        }
        return optionsMenuRet;
    }

    /**
     * Runs an options-menu item for the current list. It returns true when the item is consumed.
     * The break paths after a "nothing to add" message, and a create-new press while locked, fall
     * through to false.
     */
    public boolean processOptionsMenuInFragment(MenuItem item, Cursor cursor) {
        MLog.d(NORNALMODE_IMP_TAG, "processOptionsMenuInFragment   item.getGroupId():" + item.getGroupId() + "  item.getItemId():" + item.getItemId());
        // Item ids are bit values; R.id cases handle action-bar items defined in resources.
        switch(item.getItemId()) {
        case 1:
            startShopMusicApp();
            return true;
        // Play all runs only in edit mode 1000 for the listed categories, but the item is reported
        // as consumed either way.
        case 2:
            if(mListInfo.isEditMode(1000)) {
                switch(mListInfo.getCategoryType()) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:
                case 10:
                case 32:
                case 33:
                case 34:
                    mListFragment.mPlayInterface.playAllPlayback(mListInfo, true, cursor, getCursorLock());
                    return true;
                default:
                    return true;
                }
            }
            return true;
        case 4:
        case 32:
            startDeleteList(mListInfo, cursor);
            return true;
        // Cloud categories need at least one item in category 10 and local ones need library
        // content before the name box is opened.
        case 8:
            if(mNormalListImpHandler != null) {
                if(mListInfo.isUplusBoxCategory()) {
                    if(MusicDBManager.getCountList(getActivity(), mListInfo.clone(10)) <= 0) {
                        showToastAndProcess(347, R.string.popupNoneAddPlaylist, null);
                        break;
                    }
                } else if(MusicDBManager.getContentsCount(getActivity(), true, ExecutorServiceAllocHelper.getExecutor()) <= 0) {
                    showToastAndProcess(347, R.string.popupNoneAddPlaylist, null);
                    break;
                }
                mNormalListImpHandler.removeMessages(NormalListImpHandler.EVENT_MENU_MAKE_PLAYLIST);
                mNormalListImpHandler.sendEmptyMessageDelayed(NormalListImpHandler.EVENT_MENU_MAKE_PLAYLIST, 300);
            }
            return true;
        // Only a playlist member list (23) uses this; its extra value is the playlist id for the
        // picker.
        case 16:
            if(mListInfo.isCategory(23) && mNormalListImpHandler != null) {
                if(MusicDBManager.getContentsCount(getActivity(), true, ExecutorServiceAllocHelper.getExecutor()) <= 0) {
                    showToastAndProcess(347, R.string.popupNoneAddPlaylist, null);
                    break;
                }
                Message msg = mNormalListImpHandler.obtainMessage(NormalListImpHandler.EVENT_ADD_PLAYLIST, Integer.valueOf(mListInfo.getExtraValue()));
                mNormalListImpHandler.sendMessageDelayed(msg, 300);
            }
            return true;
        // Renames the playlist currently shown; its extra value must parse as an int.
        case 64:
            if(mListInfo.isCategory(23) && mNormalListImpHandler != null) {
                mNormalListImpHandler.removeMessages(NormalListImpHandler.EVENT_RENAME_PLAYLIST);
                Message msg = mNormalListImpHandler.obtainMessage(NormalListImpHandler.EVENT_RENAME_PLAYLIST,
                        Integer.valueOf(mListInfo.getExtraValue()).intValue(), Integer.valueOf(mListInfo.getExtraValue()).intValue());
                mNormalListImpHandler.sendMessageDelayed(msg, 300);
            }
            return true;
        // Only playlist member lists and now playing can be rearranged from this item.
        case 128:
            if(!mListInfo.isCategory(23) && !mListInfo.isCategory(9)) {
                return true;
            }
            startRearrangeList(mListInfo, cursor);
            return true;
        // Settings open through the owner with request code 260 and no transition animation.
        case 256: {
            Intent settingIntent = new Intent(getActivity(), MusicLibrarySetting.class);
            mListFragment.startActivityForResult(settingIntent, 260);
            getActivity().overridePendingTransition(0, 0);
            return true;
        }
        // Reads the cursor on the executor; the picker opens from the UI thread.
        case 512:
            ExecutorServiceAllocHelper.getExecutor().execute(new SaveAsPlalistRunnable(getActivity(), cursor));
            return true;
        case 4096:
            startShareList(mListInfo, cursor);
            return true;
        case 8192:
            startAddingNowplaying();
            return true;
        // Moving the whole list to the SafeBox first shows the lock screen with request code 6.
        case 65536: {
            Intent fingerscanIntent = new Intent("com.almero.app.safebox.lockscreen");
            if(getActivity().getPackageManager().resolveActivity(fingerscanIntent, 0) != null) {
                mSendToSafeBoxInfo = new SendToSafeBoxInfo();
                // Position -1 and a null cursor mark a whole-list move. The list info is stored as
                // is, not cloned.
                mSendToSafeBoxInfo.position = -1;
                mSendToSafeBoxInfo.listInfo = mListInfo;
                mSendToSafeBoxInfo.cursor = null;
                getActivity().startActivityForResult(fingerscanIntent, 6);
            }
            return true;
        }
        case 131072:
            startExportSecretBox(mListInfo, cursor);
            return true;
        case 262144:
            startImportSecretBoxTab(mListInfo, cursor);
            return true;
        // The similarity list opens only when bit 16 was not locked, and the lock lasts 300 ms.
        case 524288:
            if(!setButtonLock(300, 16L)) {
                startSimilaritySortList(mListInfo);
            }
            return true;
        // which -1 is DialogInterface.BUTTON_POSITIVE, so only a confirmed pick starts playback.
        case 1048576:
            mDialog = SkyDialogFragment.showMusicLifePicker(getActivity(), 1);
            mDialog.setSortListener(new SkyWheelSortingPickerDialog.OnSortSetListener() {
                @Override
                public void onSortSet(SkyWheelSortingPicker view, int type, int option, int which) {
                    if(which == -1) {
                        mListFragment.mPlayInterface.playMusicLifeSong(type, option);
                    }
                }
            });
            return true;
        // Locks bit 8 for one second. A repeated press inside that window is skipped and returns
        // false.
        case R.id.action_item_create_new:
            if(setButtonLock(1000, 8L)) {
                MLog.w(NORNALMODE_IMP_TAG, "Skip TOUCHLOCK_CREATE_NEW");
                break;
            }
            makeAndAddPlaylist(mListInfo);
            return true;
        // Shares bit 16 with the similarity sort, so one press blocks the other for 300 ms.
        case R.id.action_item_done:
            if(!setButtonLock(300, 16L)) {
                reArrangeDone(mListInfo.getCategoryType());
            }
            return true;
        default:
            break;
        }
        return false;
    }

    /**
     * Delete, share and DLNA selection differ only in the edit mode passed on: 1003, 1004 and
     * 1012.
     */
    protected void startDeleteList(LibraryCategoryInfo listInfo, Cursor cursor) {
        startSelectList(listInfo, cursor, 1003);
    }

    protected void startShareList(LibraryCategoryInfo listInfo, Cursor cursor) {
        startSelectList(listInfo, cursor, 1004);
    }
    protected void startDLNASelectPlayList(LibraryCategoryInfo listInfo, Cursor cursor) {
        startSelectList(listInfo, cursor, 1012);
    }

    /**
     * Opens the selection screen in edit mode 1008 for moving items into the SafeBox, unless a
     * transfer is already running.
     */
    protected void startMoveToSecretBoxList(LibraryCategoryInfo listInfo) {
        // TransferService.mMoving is read as a shared atomic flag, and a running transfer only
        // shows a message.
        if(TransferService.mMoving.get()) {
            Toast.makeText(getActivity(), R.string.popupAlreadyMovingSafebox, Toast.LENGTH_SHORT).show();
        } else {
            // The type-0 selection is cleared so the new screen starts with nothing selected.
            SelectManager.getInstance(getActivity(), 0).clear();
            Intent intent = new Intent(getActivity(), MusicLibraryList.class);
            intent.putExtra("com.almero.app.music.extras.category", listInfo.getCategoryType());
            intent.putExtra("com.almero.app.music.extras.editMode", 1008);
            intent.putExtra("com.almero.app.music.extras.listID", listInfo.getExtraValue());
            intent.putExtra("com.almero.app.music.extras.searchMode", listInfo.getSearchMode());
            // SafeBox categories use the owner with request code 3; others start without a result.
            if(listInfo.isSafeBoxCategory()) {
                mListFragment.startActivityForResult(intent, 3);
            } else {
                startActivity(intent);
            }
        }
    }

    /**
     * Same as the instance version, but always starts without a result because only a context is
     * available.
     */
    public static void startMoveToSecretBoxList(Context context, LibraryCategoryInfo listInfo) {
        if(TransferService.mMoving.get()) {
            Toast.makeText(context, R.string.popupAlreadyMovingSafebox, Toast.LENGTH_SHORT).show();
        } else {
            SelectManager.getInstance(context, 0).clear();
            Intent intent = new Intent(context, MusicLibraryList.class);
            intent.putExtra("com.almero.app.music.extras.category", listInfo.getCategoryType());
            intent.putExtra("com.almero.app.music.extras.editMode", 1008);
            intent.putExtra("com.almero.app.music.extras.listID", listInfo.getExtraValue());
            intent.putExtra("com.almero.app.music.extras.searchMode", listInfo.getSearchMode());
            context.startActivity(intent);
        }
    }


    /**
     * Opens the export selection (edit mode 1010) inside the SafeBox view. The type-1 selection is
     * cleared first, and the result comes back to the owner with request code 3.
     */
    protected void startExportSecretBox(LibraryCategoryInfo listInfo, Cursor cursor) {
        if(TransferService.mMoving.get()) {
            showToastAndProcess(347, R.string.popupAlreadyRestoringSafebox, null);
        } else {
            SelectManager.getInstance(getActivity(), 1).clear();
            Intent intent = new Intent(getActivity(), MusicLibraryList.class);
            intent.putExtra("com.almero.app.music.extras.category", listInfo.getCategoryType());
            intent.putExtra("com.almero.app.music.extras.editMode", 1010);
            intent.putExtra("com.almero.app.music.extras.listID", listInfo.getExtraValue());
            intent.putExtra("com.almero.app.music.extras.searchMode", listInfo.getSearchMode());
            intent.putExtra("innerViewSafebox", true);
            mListFragment.startActivityForResult(intent, 3);
        }
    }

    /**
     * Opens the import tab host (edit mode 1009), but only when a transfer is not running and the
     * library has content.
     */
    protected void startImportSecretBoxTab(LibraryCategoryInfo listInfo, Cursor cursor) {
        if(TransferService.mMoving.get()) {
            showToastAndProcess(347, R.string.popupAlreadyMovingSafebox, null);
        } else {
            // An empty library shows popupNoContentsToImport instead of an empty picker.
            int count = MusicDBManager.getContentsCount(getActivity(), true, null);
            if(count == 0) {
                showToastAndProcess(347, R.string.popupNoContentsToImport, null);
            } else {
                SelectManager.getInstance(getActivity(), 1).clear();
                Intent intent = new Intent(getActivity(), MusicLibraryTabHost.class);
                intent.putExtra("com.almero.app.music.extras.category", listInfo.getCategoryType());
                intent.putExtra("com.almero.app.music.extras.editMode", 1009);
                intent.putExtra("com.almero.app.music.extras.listID", listInfo.getExtraValue());
                intent.putExtra("com.almero.app.music.extras.searchMode", listInfo.getSearchMode());
                intent.putExtra("innerViewSafebox", true);
                mListFragment.startActivityForResult(intent, 3);
            }
        }
    }

    protected void startSimilaritySortList(LibraryCategoryInfo listInfo) {
        // The saved similarity cursor is cleared, so the list opened for category 40 is built
        // again.
        MusicSimilartySort.clearSavedCursor();
        Intent intent = new Intent(getActivity(), MusicLibraryList.class);
        intent.putExtra("com.almero.app.music.extras.category", 40);
        intent.putExtra("com.almero.app.music.extras.editMode", 1000);
        intent.putExtra("com.almero.app.music.extras.listID", listInfo.getExtraValue());
        intent.putExtra("com.almero.app.music.extras.searchMode", listInfo.getSearchMode());
        startActivity(intent);
    }

    /**
     * Only runs when Global.isLGUPlus() is true. It launches an external app component after 50 ms
     * if one resolves, and otherwise shows a failure message.
     */
    public void startUPlusBox() {
        if(Global.isLGUPlus() && mNormalListImpHandler != null) {
            // The Runnable is posted on the fragment handler, so clearMessage in onDestroy can
            // cancel it.
            mNormalListImpHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mNormalListImpHandler != null) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClassName("lg.uplusbox", "lg.uplusbox.TitleActivity");
                        // Resolving first avoids starting an intent that no activity handles.
                        if(getActivity() != null && getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                            getActivity().startActivity(intent);
                        } else {
                            showToastAndProcess(347, R.string.popupUPlusBoxLaunchFail, null);
                        }
                    }
                }
            }, 50);
        }
    }

    /**
     * Opens the cloud playlist list (category 11) in normal mode 1000.
     */
    public void startUPlusPlaylist() {
        Intent intent = new Intent(getActivity(), MusicLibraryList.class);
        intent.putExtra("com.almero.app.music.extras.category", 11);
        intent.putExtra("com.almero.app.music.extras.editMode", 1000);
        getActivity().startActivity(intent);
    }

    /**
     * Only runs when Global.isLGUPlus() is true. After 50 ms it starts the shop action if it
     * resolves; otherwise it opens the store detail page through ExternalLinkedCheck.
     */
    public void startShopMusicApp() {
        if(Global.isLGUPlus() && mNormalListImpHandler != null) {
            mNormalListImpHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mNormalListImpHandler != null) {
                        Intent intent = new Intent();
                        intent.setAction("com.lgu.BellRing.Load");
                        // getActivity is checked inside the delayed Runnable, since the fragment
                        // may have been detached by then.
                        if(getActivity() != null && getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                            getActivity().startActivity(intent);
                        } else {
                            // not installed: open its page in the store
                            new ExternalLinkedCheck(getActivity(), true).detail("YOUR_MARKET_APP_ID", 3, false);
                        }
                    }
                }
            }, 50);
        }
    }

    /**
     * Opens the online search tab for the title and media id. VendorType is 1, 2 or 0 depending on
     * which Global build check is true.
     */
    private void startOnlineSearch(String title, long mediaID) {
        Intent intent = new Intent(getActivity(), OnlineActivityTabLikeInfo.class);
        intent.putExtra("SearchWord", title);
        intent.putExtra("TabType", 100);
        intent.putExtra("PICKER_LIST", false);
        intent.putExtra("audioIdRec", mediaID);
        // Checks run in order, so a build matching the first one never reaches the second.
        if(Global.isSKTelecom()) {
            intent.putExtra("VendorType", 1);
        } else if(Global.isOlleh()) {
            intent.putExtra("VendorType", 2);
        } else {
            intent.putExtra("VendorType", 0);
        }
        startActivity(intent);
    }

    /**
     * Opens the local playlist picker (category 6, edit mode 1006) to add one whole group, given
     * as category and group id.
     */
    public void startPlaylistAddList(int categoryType, String addingGroupID) {
        Intent intent = new Intent(getActivity(), MusicLibraryList.class);
        intent.putExtra("com.almero.app.music.extras.category", 6);
        intent.putExtra("com.almero.app.music.extras.editMode", 1006);
        intent.putExtra("com.almero.app.music.extras.addingCategory", categoryType);
        intent.putExtra("com.almero.app.music.extras.addingID", addingGroupID);
        getActivity().startActivity(intent);
    }

    /**
     * Opens the playlist picker to add explicit audio ids. Cloud sources go to cloud playlists
     * (category 11); everything else goes to local playlists (6).
     */
    public void startPlaylistAddList(int categoryType, Cursor cursor, long[] addingFileIDs) {
        int addingCategory = categoryType;
        Intent intent = new Intent(getActivity(), MusicLibraryList.class);
        // Cloud song categories keep their own category as the adding category.
        if(LibraryCategoryInfo.isUplusBoxSongCategory(categoryType)) {
            intent.putExtra("com.almero.app.music.extras.category", 11);
        } else if(categoryType == 9) {
            // Example: a now-playing row (9) with contentsType 2 opens category 11 with adding
            // category 10; with any other contentsType it opens category 6 with adding category 9.
            synchronized( getCursorLock() ) {
                // cloud items in the now playing list go to the cloud playlists
                if(MusicDBInfo.getCursorInt(cursor, "contentsType") == 2) {
                    intent.putExtra("com.almero.app.music.extras.category", 11);
                    addingCategory = 10;
                } else {
                    intent.putExtra("com.almero.app.music.extras.category", 6);
                }
            }
        } else {
            intent.putExtra("com.almero.app.music.extras.category", 6);
        }

        intent.putExtra("com.almero.app.music.extras.editMode", 1006);
        intent.putExtra("com.almero.app.music.extras.addingCategory", addingCategory);
        intent.putExtra("com.almero.app.music.extras.addingLists", addingFileIDs);
        MLog.list(NORNALMODE_IMP_TAG, "startPlaylistAddList", addingFileIDs);
        getActivity().startActivity(intent);
    }

    /**
     * Opens rearrange mode (1005) for one playlist's members from the quick menu. Only categories
     * 6 and 11 are handled, and a playlist with at most one member only shows popupNoneRearrange.
     */
    protected void startRearrangeListInQuickMenu(int category, int editPlaylistID) {
        if(category == 6 || category == 11) {
            int childCategory = LibraryCategoryInfo.getChildCategoryType(category);
            synchronized( getCursorLock() ) {
                // One member has no order to change, so the count has to be at least 2.
                if(MusicDBManager.getCountList(getActivity(), childCategory, 1000, -1, String.valueOf(editPlaylistID)) <= 1) {
                    showToastAndProcess(347, R.string.popupNoneRearrange, null);
                    return;
                }
            }
            Intent intent = new Intent(getActivity(), MusicLibraryList.class);
            intent.putExtra("com.almero.app.music.extras.category", childCategory);
            intent.putExtra("com.almero.app.music.extras.editMode", 1005);
            intent.putExtra("com.almero.app.music.extras.listID", String.valueOf(editPlaylistID));
            intent.putExtra("com.almero.app.music.extras.editingPlaylistID", editPlaylistID);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Opens rearrange mode for the list on screen. It needs a non-empty cursor, and it accepts
     * playlist members (23, 36) and now playing (9).
     */
    protected void startRearrangeList(LibraryCategoryInfo listInfo, Cursor cursor) {
        if(listInfo.isCategory(23) || listInfo.isCategory(9) || listInfo.isCategory(36)) {
            synchronized( getCursorLock() ) {
                if(cursor == null || cursor.getCount() == 0) {
                    showToastAndProcess(347, R.string.popupNoneRearrange, null);
                    return;
                }
            }
            Intent intent = new Intent(getActivity(), MusicLibraryList.class);
            intent.putExtra("com.almero.app.music.extras.category", listInfo.getCategoryType());
            intent.putExtra("com.almero.app.music.extras.editMode", 1005);
            // Now playing has no playlist id; the other lists pass their extra value, which must
            // parse as an Integer.
            if(listInfo.isNotCategory(9)) {
                intent.putExtra("com.almero.app.music.extras.listID", listInfo.getExtraValue());
                intent.putExtra("com.almero.app.music.extras.editingPlaylistID", Integer.valueOf(listInfo.getExtraValue()));
            }
            getActivity().startActivity(intent);
        }
    }

    /**
     * Opens the picker to add tracks to the now-playing list. The picker type follows contentsType
     * of the first row of the owner's cursor, so the cursor must be non-null here.
     */
    public void startAddingNowplaying() {
        int contentsType ;
        // Moving to the first row under the lock keeps the row from changing while its type is
        // read.
        synchronized( getCursorLock() ) {
            Cursor currentCursor = getCursor();
            currentCursor.moveToFirst();
            contentsType = MusicDBInfo.getCursorInt(currentCursor, "contentsType");
        }
        Intent intent;
        // Cloud content (2) opens the cloud track list (10); anything else opens the local tab
        // host at category 1.
        if(contentsType == 2) {
            intent = new Intent(getActivity(), MusicLibraryList.class);
            intent.putExtra("com.almero.app.music.extras.category", 10);
            intent.putExtra("com.almero.app.music.extras.editMode", 1002);
            intent.putExtra("com.almero.app.music.extras.isCreatePlaylist", false);
        } else {
            intent = new Intent(getActivity(), MusicLibraryTabHost.class);
            intent.putExtra("com.almero.app.music.extras.category", 1);
            intent.putExtra("com.almero.app.music.extras.editMode", 1002);
            intent.putExtra("com.almero.app.music.extras.isCreatePlaylist", false);
        }
        // The owner gets the result with request code 259.
        mListFragment.startActivityForResult(intent, 259);
    }

    /**
     * Checks a new playlist name without creating it. If the name is valid (0), it opens the track
     * picker with the name, and the playlist is made on that screen. Errors reopen the
     * options-menu name box through 349.
     */
    public void startMakePlaylist(String playlistTitle) {
        MLog.i(NORNALMODE_IMP_TAG, "startMakePlaylist  name:" + playlistTitle);
        // checkPlaylist uses the same negative codes as makePlaylist: -4, -2, -3, or any other
        // failure.
        int resultCode = getDBInterface().checkPlaylist(mListInfo.getCategoryType(), playlistTitle);
        if( resultCode == 0) {
            if(mListInfo.isUplusBoxCategory()) {
                startMakePlayList(10, 1001, null, playlistTitle);
            }
            else {
                startMakePlayList(1, 1001, null, playlistTitle);
            }
        }
        else if(resultCode == -4) {
            // Dialog id 349 schedules EVENT_MENU_MAKE_PLAYLIST again after 300 ms, so the user can
            // correct the name.
            showToastAndProcess(349, R.string.popupNoNameError, null);
        }
        else if(resultCode == -2) {
            showToastAndProcess(349, R.string.popupPlaylistNameDuplicated, null);
        }
        else if(resultCode == -3) {
            showToastAndProcess(349, R.string.popupTooLongName, null);
        }
        else {
            showToastAndProcess(347, R.string.popupFailToMakePlaylist, null);
        }
    }

    /**
     * Opens the picker that adds tracks to an existing playlist (isCreatePlaylist false). It
     * clears the type-0 selection first and starts without expecting a result.
     */
    public void startEditPlayList(int startingCategory, int editMode, String listID, int EditPlaylistID) {
        SelectManager.getInstance(getActivity(), 0).clear();
        Intent intent;
        // A cloud start category (10) uses the plain list; every other category uses the tab host.
        if(startingCategory == 10) {
            intent = new Intent(getActivity(), MusicLibraryList.class);
        }
        else {
            intent = new Intent(getActivity(), MusicLibraryTabHost.class);
        }
        intent.putExtra("com.almero.app.music.extras.category", startingCategory);
        intent.putExtra("com.almero.app.music.extras.editMode", editMode);
        intent.putExtra("com.almero.app.music.extras.listID", listID);
        intent.putExtra("com.almero.app.music.extras.editingPlaylistID", EditPlaylistID);
        intent.putExtra("com.almero.app.music.extras.isCreatePlaylist", false);

        MLog.i(NORNALMODE_IMP_TAG, "startEditList startingCategory:" + LibraryCategoryInfo.getCategoryString(startingCategory));
        MLog.i(NORNALMODE_IMP_TAG, "startEditList editMode:" + editMode + " listID:" + listID);
        MLog.i(NORNALMODE_IMP_TAG, "startEditList EditPlaylistID:" + EditPlaylistID);

        getActivity().startActivity(intent);
    }

    /**
     * Like startEditPlayList, but it passes the new playlist name, sets isCreatePlaylist true, and
     * returns to the owner with request code 257.
     */
    public void startMakePlayList(int startingCategory, int editMode, String listID, String playlistName) {
        SelectManager.getInstance(getActivity(), 0).clear();
        Intent intent;
        if(startingCategory == 10) {
            intent = new Intent(getActivity(), MusicLibraryList.class);
        }
        else {
            intent = new Intent(getActivity(), MusicLibraryTabHost.class);
        }
        intent.putExtra("com.almero.app.music.extras.category", startingCategory);
        intent.putExtra("com.almero.app.music.extras.editMode", editMode);
        intent.putExtra("com.almero.app.music.extras.listID", listID);
        intent.putExtra("com.almero.app.music.extras.editingPlaylistName", playlistName);
        intent.putExtra("com.almero.app.music.extras.isCreatePlaylist", true);

        MLog.i(NORNALMODE_IMP_TAG, "startEditList categoryType:" + LibraryCategoryInfo.getCategoryString(startingCategory));
        MLog.i(NORNALMODE_IMP_TAG, "startEditList editMode:" + editMode + " listID:" + listID);
        MLog.i(NORNALMODE_IMP_TAG, "startEditList playlistName:" + playlistName);

        // The owner, not this fragment, receives the result.
        mListFragment.startActivityForResult(intent, 257);
    }

    /**
     * Opens a selection screen for a category and edit mode, after clearing the selection manager
     * type that belongs to that pair.
     */
    public void startSelectList(int categoryType, int editMode, int searchMode, String listID) {
        // The selection manager type comes from the category and edit mode, so each pair starts
        // with its own empty selection.
        SelectManager.getInstance(getActivity(), LibraryCategoryInfo.getSelectionManagerType(categoryType, editMode)).clear();
        Intent intent = new Intent(getActivity(), MusicLibraryList.class);
        intent.putExtra("com.almero.app.music.extras.category", categoryType);
        intent.putExtra("com.almero.app.music.extras.editMode", editMode);
        intent.putExtra("com.almero.app.music.extras.listID", listID);
        intent.putExtra("com.almero.app.music.extras.searchMode", searchMode);
        if(LibraryCategoryInfo.isSafeBoxCategory(categoryType)) {
            intent.putExtra("innerViewSafebox", true);
        }
        MLog.i(NORNALMODE_IMP_TAG, "startDeleteList categoryType:" + LibraryCategoryInfo.getCategoryString(categoryType));
        MLog.i(NORNALMODE_IMP_TAG, "startDeleteList editMode:" + editMode + " listID:" + listID + " searchMode:" + searchMode);
        // Category 29 in delete mode returns to the owner with request code 258. SafeBox
        // categories return with code 3, and all others start without a result.
        if(categoryType == 29 && editMode == 1003) {
            mListFragment.startActivityForResult(intent, 258);
        } else if(LibraryCategoryInfo.isSafeBoxCategory(categoryType)) {
            mListFragment.startActivityForResult(intent, 3);
        } else {
            mListFragment.startActivity(intent);
        }
    }

    /**
     * Checks the list before opening a selection screen in newEditMode. It derives the list id,
     * counts the rows in the database, and shows a "nothing to delete, remove or share" message
     * instead of an empty screen. Nothing happens when the cursor is null.
     */
    protected void startSelectList(LibraryCategoryInfo listInfo, Cursor cursor, int newEditMode) {
        int count = 0;
        // The whole check runs under the owner's lock, because it moves and reads the shared
        // cursor.
        synchronized( getCursorLock() ) {
            String listID = null;
            if(cursor != null) {
                cursor.moveToFirst();
                // Playlist member lists read the playlist id from the member column of the first
                // row; categories 29 and 39 use the extra value, and all others pass null.
                if(listInfo.isCategory(23) || listInfo.isCategory(36)) {
                    int columnIndex = cursor.getColumnIndex(MusicDBInfo.PlayListWrapper.getColumnPlaylistMemberPlaylistID(listInfo.getCategoryType()));
                    int playlistID = cursor.getInt(columnIndex);
                    listID = String.valueOf(playlistID);
                } else if(listInfo.isCategory(29) || listInfo.isCategory(39)) {
                    listID = listInfo.getExtraValue();
                }
                // The count comes from the database, not the cursor, so a cursor with rows can
                // still count as empty when the stored list is empty.
                if(getDBInterface() != null) {
                    count = MusicDBManager.getCountList(getActivity(), listInfo);
                }
                // Example: delete mode 1003 on a playlist member list with count 0 shows
                // popupNoneRemove, while other lists show popupNoneDelete.
                if(newEditMode == 1003 && (cursor == null || cursor.getCount() == 0 || count <= 0)) {
                    if(!listInfo.isCategory(23) && !listInfo.isCategory(36)) {
                        showToastAndProcess(347, R.string.popupNoneDelete, null);
                    } else {
                        showToastAndProcess(347, R.string.popupNoneRemove, null);
                    }
                } else if(newEditMode == 1004 && (cursor == null || cursor.getCount() == 0 || count <= 0)) {
                    showToastAndProcess(347, R.string.popupNoneShare, null);
                } else {
                    startSelectList(listInfo.getCategoryType(), newEditMode, listInfo.getSearchMode(), listID);
                }
            }
        }
    }
}
