/*
 * Shows a list inside an AlertDialog and reports what the user picks or checks back to a
 * NoticeDialogListener. onAttach reads a FragmentInfo from the arguments, and onCreateDialog
 * builds the dialog, its buttons, the adapter and an optional drag helper from that info and the
 * option bits. onActivityCreated then fills the adapter, either from a cursor loader for the
 * playlist category or from a tab list built on the spot. What a tap does depends on the option
 * mask: it either reports and closes, or only updates the confirm button.
 */
package com.almero.app.music.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.Button;

import com.almero.app.music.R;
import com.almero.app.music.component.ExtendCursorLoader;
import com.almero.app.music.library.helper.ItemTouchHelperAdapter;
import com.almero.app.music.library.helper.ItemTouchHelperCallback;
import com.almero.app.music.library.helper.TabListHelper;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.utils.ActivityUtils;
import com.almero.app.music.utils.MLog;

import java.util.ArrayList;

public class ListDialog extends DialogFragment
    implements LoaderManager.LoaderCallbacks<Cursor>,
  IListAdapter.OnItemDragListener {
  private static final String TAG = "ListDialog";

  RecyclerView  mRecyclerView;
  IListAdapter  iListAdapter;
  ItemTouchHelper mItemTouchHelper;

  Button      mBtnConfirm;
  Button      mBtnCancel;
  CursorLoader  mCursorLoader;

  /**
   * Bit mask of the OPTION_ flags, combined with OR; for example OPTION_CONFIRM_BUTTON |
   * OPTION_CHECK_MODE gives 0x5.
   */
  private int   mOptions = 0;

  // 옵션 값 : CONFIRM BUTTON
  public static final int OPTION_CONFIRM_BUTTON = 0x00000001;
  // 옵션 값 : 최소 선택 카운드 2개, 확인 버튼 필수
  public static final int OPTION_MIN_SEL_COUNT_2 = 0x00000002;
  // 옵션 값 : 선택/해제 할 수 있음.
  public static final int OPTION_CHECK_MODE = 0x00000004;

  /*
   * Receives item selection and button events from this dialog.
   * Each method passes the DialogFragment in case the host needs to query it.
   */
  public interface NoticeDialogListener {
    void onItemSelected(long id, FragmentInfo.Category category);
    void onDialogPositiveClick(DialogFragment dialog);
    void onDialogNegativeClick(DialogFragment dialog);
  }
  // Use this instance of the interface to deliver action events
  NoticeDialogListener mListener;

  public void setOnNoticeDialogListener(NoticeDialogListener listener){
    mListener = listener;
  }

  /**
   * Replaces the whole mask instead of adding to it. Call it before the dialog is created, because
   * onCreateDialog reads the mask.
   */
  public void addOptions(int options){
    mOptions = options;
  }

  /**
   * Delegates to the adapter built in onCreateDialog, so it only works once the dialog has been
   * created.
   */
  public ArrayList<Long> getGroupList(){
    return iListAdapter.getGroupList();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    MLog.debugI(TAG, "onCreate()");
    setStyle(STYLE_NORMAL, 16975583);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    MLog.debugI(TAG, "onCreateDialog()");
    // A recreated fragment is a new instance, so the mask set through addOptions comes back from
    // the bundle written in onSaveInstanceState.
    if (savedInstanceState != null) mOptions = savedInstanceState.getInt("options");

    AlertDialog.Builder builder = new AlertDialog.Builder(
            new ContextThemeWrapper(getContext(), 16975583));
    boolean bHasPermission = ActivityUtils.mHasPermission;

    // Without permission the dialog is empty: it has no title, view, buttons or adapter.
    // onActivityCreated checks the same flag, so nothing is loaded.
    if(!bHasPermission){
      return builder.create();
    }

    // mFragmentInfo was set in onAttach, which runs before this method.
    builder.setTitle(mFragmentInfo.getHeaderTitle(getContext()));

    View view = getActivity().getLayoutInflater().inflate(R.layout.list_dialog_fragment, null);
    builder.setView(view);

    if((mOptions & OPTION_CONFIRM_BUTTON) != 0){
      // Add the buttons
      builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          // The listener is called before dismiss, so the host can still query this fragment, for
          // example with getGroupList.
          if(mListener != null) mListener.onDialogPositiveClick(ListDialog.this);
          ListDialog.this.getDialog().dismiss();
        }
      });

      // The activity becomes the listener only in this branch. Without the confirm option,
      // mListener stays whatever setOnNoticeDialogListener gave it.
      if(getActivity() instanceof NoticeDialogListener){
        MLog.debugE(TAG, "getActivity() instanceof NoticeDialogListener");
        setOnNoticeDialogListener((NoticeDialogListener) getActivity());
      }
    }

    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        if(mListener != null) mListener.onDialogNegativeClick(ListDialog.this);
        ListDialog.this.getDialog().dismiss();
      }
    });

    // The concrete type is kept so it can be cast to ItemTouchHelperAdapter below; the field holds
    // the interface.
    ListAdapter listAdapter = new ListAdapter(getActivity(), mFragmentInfo);
    iListAdapter = listAdapter;
    // Passing this as the drag listener lets the adapter's rows call onStartDrag.
    iListAdapter.setOnItemListener(mTracksAdapterItemClickListener, this);

    mRecyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
    mRecyclerView.setAdapter((RecyclerView.Adapter) iListAdapter);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    // The touch helper is only attached when the fragment info has option 12, and swipe also needs
    // option 8. Otherwise mItemTouchHelper stays null.
    if(mFragmentInfo.hasOptions(12)){
      // UI Drag & Drop, swipe only when option 8 is set
      boolean swipeEnable = false;
      if(mFragmentInfo.hasOptions(8)) swipeEnable = true;
      ItemTouchHelper.Callback callback =
          new ItemTouchHelperCallback((ItemTouchHelperAdapter)listAdapter, swipeEnable);
      mItemTouchHelper = new ItemTouchHelper(callback);
      mItemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    return builder.create();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if(ActivityUtils.mHasPermission){
      MLog.debugI(TAG, "onActivityCreated():" + mFragmentInfo.getCategory());

      // The playlist category loads asynchronously, using its category ordinal as the loader id.
      // The tab list is built right away.
      switch(mFragmentInfo.getCategory()){
        case CATEGORY_PLAYLIST_DIALOG:
          mLoaderTrackID = mFragmentInfo.getCategory().ordinal();
          getLoaderManager().initLoader(mLoaderTrackID, null, this);
          break;
        case CATEGORY_TAB_LIST:
          ArrayList<IListHolderHelper.ItemInfo> itemArray = new ArrayList<IListHolderHelper.ItemInfo>();
          ArrayList<Integer> selectArray = new ArrayList<Integer>();
          ArrayList<FragmentInfo.Category> tabArrayEnable = TabListHelper.getTabListEnable(getActivity());
          ArrayList<FragmentInfo.Category> tabArrayAll = TabListHelper.getTabListAll(getActivity());
          // selectArray collects the positions in itemArray of the tabs that are also enabled. For
          // example, with all = [A,B,C] and enabled = [C,A], itemArray gets positions 0,1,2 and
          // selectArray gets [0,2].
          for(FragmentInfo.Category all : tabArrayAll){
            // Each item's id is the category ordinal, with the category's display text as its
            // label.
            itemArray.add(new IListHolderHelper.ItemInfo(all.ordinal(), all.toString(getActivity())));
            for(FragmentInfo.Category enable : tabArrayEnable){
              if(all == enable) selectArray.add(itemArray.size()-1);
            }
          }
          iListAdapter.changeArrayList(itemArray, selectArray);
          break;
        default:
          break;
      }
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    Bundle args = getArguments();
    if(args != null){
      // The FragmentInfo must be in the arguments under this key before the dialog is shown, since
      // onCreateDialog and the loader use it.
      mFragmentInfo = (FragmentInfo) args.getParcelable("bundle.key.fragment");
    }

    if(mFragmentInfo != null) MLog.debugI(TAG, "onAttach() " + mFragmentInfo.getCategory());
    else  MLog.debugI(TAG, "onAttach()");
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("options", mOptions);
  }

  @Override
  public void onDetach() {
    MLog.debugI(TAG, "onDetach()");
    // Hands a null cursor to the adapter when the fragment detaches from the activity.
    if(iListAdapter != null) iListAdapter.changeCursor(null);
    super.onDetach();
  }
  /*
    ListViewHolderListener, OnItemDragListener
   */
  IListAdapter.OnItemClickListener mTracksAdapterItemClickListener =
      new IListAdapter.OnItemClickListener() {
    @Override
    public void onItemSelected(IListHolderHelper.ItemInfo itemInfo) {
      // In check mode a tap neither reports nor closes; checked state is handled through
      // onItemChecked.
      if((mOptions & OPTION_CHECK_MODE) == 0) {
        if (mListener != null)
          mListener.onItemSelected(itemInfo.getID(), itemInfo.getGroupType());

        ListDialog.this.getDialog().dismiss();
      }
    }

    @Override
    public void onRequestPlay(MusicItemInfo[] list, int pos) {

    }

    @Override
    public void onRequestDetailList(FragmentInfo fragmentInfo, View v) {

    }

    @Override
    public void onItemChecked(int pos, boolean bResult, int count) {
      // With OPTION_MIN_SEL_COUNT_2 the confirm button follows the checked count: a count of 1
      // disables it and 2 enables it. The button only exists when OPTION_CONFIRM_BUTTON was also
      // set, hence the null check.
      if((mOptions & OPTION_MIN_SEL_COUNT_2) != 0 &&
          getDialog() != null && (getDialog() instanceof AlertDialog)){
        Button btnConfirm = ((AlertDialog)getDialog())
            .getButton(Dialog.BUTTON_POSITIVE);
        if(btnConfirm != null){
          if(count < 2) btnConfirm.setEnabled(false);
          else btnConfirm.setEnabled(true);
        }
      }
    }

    @Override
    public void onItemRemoved(ArrayList<Long> list) {

    }
  };

  @Override
  public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
    // mItemTouchHelper is only created when the drag option was present in onCreateDialog.
    mItemTouchHelper.startDrag(viewHolder);
  }


  /*
    LoaderCallbacks
   */
  int     mLoaderTrackID = 0;
  FragmentInfo  mFragmentInfo;

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    MLog.debugD(TAG, "onCreateLoader() id:" + id + ", " + mFragmentInfo.getCategory());
    // The id and args are ignored; the query comes entirely from mFragmentInfo.
    mCursorLoader = new ExtendCursorLoader(getContext(), mFragmentInfo);
    return mCursorLoader;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    MLog.debugD(TAG, "onLoadFinished() cursor:" + (data.getCount()) + ", " + mFragmentInfo.getCategory());
    // The adapter shows whatever cursor the loader delivers, including later reloads.
    iListAdapter.changeCursor(data);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    MLog.debugD(TAG, "onLoaderReset()");
  }
}
