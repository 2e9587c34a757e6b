/*
 * Builds and shows the app's modal dialogs (yes/no questions, a question with a checkbox, a text
 * entry box, timed information notes, saving and loading progress, a list of strings to pick from,
 * a sorting picker and voice-command help) from one DialogFragment. Each static show helper begins
 * a FragmentTransaction, removes any earlier fragment under the same tag (except the loading
 * helper), packs the dialog kind and resource ids into the arguments Bundle, stores callbacks in
 * plain fields and shows the fragment. onCreateDialog later reads the kind back from the arguments
 * and hands off to one builder per kind. Because the instance is retained, the callback fields and
 * the keyed tag map outlive configuration changes; onStop stashes the edit box text and undo state
 * in that map and the edit builder puts them back. onConfigurationChanged relabels ask and edit
 * dialogs in place.
 */
package com.almero.app.music.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.assist.MusicVoiceControl;
import com.almero.app.music.list.utility.ListUtil;
import com.almero.app.music.utils.ListUtils;
import com.almero.app.music.utils.MLog;

/**
 * Each kind's builder reads only from getArguments() and from fields the helpers set, so a
 * fragment constructed directly needs setArguments with DIALOG_ARG_TYPE before the dialog is
 * built.
 */
public class SkyDialogFragment extends DialogFragment {
    public static final String TAG = "VMusicDiaglogFragment";
    /**
     * Keys of the arguments Bundle; title, message, hint, checkbox message and ask id are stored
     * as ints, with the first four used as string resource ids, while the hint string and default
     * text are stored as strings.
     */
    public static final String DIALOG_ARG_TYPE = "dialogType";
    public static final String DIALOG_ARG_TITLE = "dialogTitle";
    public static final String DIALOG_ARG_MESSAGE = "dialogProgressMessage";
    public static final String DIALOG_ARG_MESSAGES = "dialogProgressMessages";
    public static final String DIALOG_ARG_CANCELABLE = "dialogProgressCancelable";
    public static final String DIALOG_ARG_HINT_TEXT = "dialogHintText";
    public static final String DIALOG_ARG_HINT_TEXT_STR = "dialogHintTextStr";
    public static final String DIALOG_ARG_DEFAUT_TEXT = "dialogDefaultText";
    /**
     * Display time in seconds; createInformPopupList multiplies it by 1000 before handing it to
     * the dialog, and 0 means no timed display.
     */
    public static final String DIALOG_ARG_DISP_SEC = "dialogDispSec"; 
    /**
     * Length limit for the edit box's LengthFilter; showEditBoxDialog always stores 30.
     */
    public static final String DIALOG_ARG_MAX_LENGTH = "dialogMaxLength";
    /**
     * Caller-chosen id that the ask builder passes back as the dialogsID argument of both
     * OnDialogQuestionCallback methods.
     */
    public static final String DIALOG_ARG_ASK_ID = "dialogAskID"; 
    public static final String DIALOG_ARG_CHKBOX_MESSAGE = "dialogChkBoxMessage";
    public static final String DIALOG_ARG_BUTTON_TYPE = "dialogButtonType";
    public static final String DIALOG_ARG_PICKER_TYPE = "dialogPickerType";
    
    /**
     * Fragment tags; each show helper looks up and removes an earlier fragment under its tag
     * before adding the new one, and the static dismiss takes one of these to find the fragment to
     * close.
     */
    public static final String DIALOG_TAG_ASK = "ask";
    public static final String DIALOG_TAG_CHK_ASK = "checkAsk";
    public static final String DIALOG_TAG_EDITBOX = "editbox";
    public static final String DIALOG_TAG_SAVING = "saving";
    public static final String DIALOG_TAG_LOADING = "loading";
    public static final String DIALOG_TAG_INFORM = "inform";
    public static final String DIALOG_TAG_LIST_SELECT = "listSelect";
    public static final String DIALOG_TAG_PICKER = "picker";
    public static final String DIALOG_TAG_VOICE_CONTROL_HELP = "VoiceControlHelp";
    
    /**
     * Dialog kinds stored under DIALOG_ARG_TYPE and switched on in onCreateDialog; the ask and
     * inform helpers also use their kind as the key under which the caller's tag object is kept.
     */
    public final static int DIALOG_TYPE_EDITBOX = 1;
    public final static int DIALOG_TYPE_INFORMBOX = 2;
    public final static int DIALOG_TYPE_SAVING = 3;
    public final static int DIALOG_TYPE_LOADING = 4;
    public final static int DIALOG_TYPE_ASK = 5; 
    public final static int DIALOG_TYPE_CHK_ASK = 6; 
    public final static int DIALOG_TYPE_VOICE_CONTROL_HELP = 7;
    public final static int DIALOG_TYPE_LIST_SELECT = 8;
    public final static int DIALOG_TYPE_PICKER = 9;
    
    /**
     * Button label pairs resolved by getButtonString; any other value, including the 0 that getInt
     * returns for a missing key, makes it throw.
     */
    public final static int DIALOG_BUTTON_TYPE_YES_NO = 1; 
    public final static int DIALOG_BUTTON_TYPE_DELETE_CANCEL = 2; 
    public final static int DIALOG_BUTTON_TYPE_REMOVE_CANCEL = 3; 
    public final static int DIALOG_BUTTON_TYPE_CONFIRM_CANCEL = 4; 
    
    public final static int MSG_SET_ON_CANCEL_LISTENER = 1;
    public final static int MSG_SET_ON_DISMISS_LISTENER = 2;
 
    /**
     * Set from the arguments in onCreateDialog and again in onConfigurationChanged; the ask button
     * handlers also use it as the getTag key, so for an ask dialog getTag(5) returns the object
     * the helper stored with setTag(DIALOG_TYPE_ASK, tag).
     */
    int mDialogType;
    /**
     * These listener fields are each checked for null where this class calls them, so an unset one
     * only means the event does nothing beyond the dialog's own behaviour.
     */
    View.OnClickListener mOnClickListener = null;
    OnDialogQuestionCallback mDialogQuestionListener = null;
    ListUtils.OnDialogTwoButtonOneCheckBoxCallback mDialogChkQuestionListener = null;
    ListUtils.OnDialogInformationCallback mDialogInformListener;
    DialogInterface.OnCancelListener mOnCancelListener = null;
    /**
     * Replaced by the checkbox-ask and inform builders with their own listeners, so a listener set
     * through setOnDismissListener before those dialogs are built is overwritten.
     */
    DialogInterface.OnDismissListener mOnDismissListener = null;
    AdapterView.OnItemClickListener mOnItemClickListener = null;
    /**
     * Passed into the picker dialog's constructor when onCreateDialog builds a picker; only
     * setSortListener assigns it.
     */
    SkyWheelSortingPickerDialog.OnSortSetListener mSortListener = null;
    /**
     * Only showLocalVoiceHelpPopup assigns it; onCreateDialog calls createHelpDialog on it for the
     * voice help kind, so it has to be set before that kind is built.
     */
    MusicVoiceControl mVoiceControl = null;
    
    /**
     * The edit box dialog, kept so the text-change listener can reach its confirm button and so a
     * rebuild can reuse it.
     */
    SkyMusicPopupList mEditPopupList;
    /**
     * Holds caller tags keyed by dialog kind, the saved edit text keyed by the edit field's view
     * id, and the undo state keyed by the literal 30583; a put with an existing key replaces the
     * earlier value.
     */
    SparseArray<Object> mKeyedTags = new SparseArray<Object>();

    // For Question
    public interface OnDialogQuestionCallback {
        /**
         * dialogsID is the popupListId given to showAskPopupList and tag is the object stored with
         * it, read when the button is pressed.
         */
        abstract public void onDialogYesSelected(DialogInterface dialog, int dialogsID, Object tag); 
        abstract public void onDialogNoSelected(DialogInterface dialog, int dialogsID, Object tag);
    }

    /**
     * Defaults to the Question title and Yes/No buttons.
     */
    public static SkyDialogFragment showAskPopupList(Activity activity, int messageId, int popupListId, Object tag, OnDialogQuestionCallback listener) {
        return showAskPopupList(activity, R.string.Question, messageId, popupListId, DIALOG_BUTTON_TYPE_YES_NO, tag, listener);
    }
    
    public static SkyDialogFragment showAskPopupList(Activity activity, int titleId, int messageId, int popupListId, int buttonType, Object tag, OnDialogQuestionCallback listener) {
        MLog.i(TAG, "showAskPopupList:" + messageId  + " buttonType:" + buttonType);
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prev = activity.getFragmentManager().findFragmentByTag(DIALOG_TAG_ASK);
        // The earlier ask fragment found by tag is removed in the same transaction that adds the
        // new one, so both changes land in a single commit.
        if (prev != null) {
            ft.remove(prev);
        }

        SkyDialogFragment askingDialogFragment = new SkyDialogFragment();

        // Set Dialog Data
        Bundle args = new Bundle();
        args.putInt(DIALOG_ARG_TYPE, DIALOG_TYPE_ASK);
        args.putInt(DIALOG_ARG_TITLE, titleId);
        
        args.putInt(DIALOG_ARG_MESSAGE, messageId);
        args.putInt(DIALOG_ARG_ASK_ID, popupListId);
        args.putInt(DIALOG_ARG_BUTTON_TYPE, buttonType);
        askingDialogFragment.setArguments(args);
        // The listener goes into a field rather than the Bundle; the retained instance keeps it
        // across configuration changes.
        askingDialogFragment.setOnDialogQuestionListener(listener);
        // Stored under DIALOG_TYPE_ASK because the button handlers look it up with mDialogType,
        // which onCreateDialog sets to that same value.
        askingDialogFragment.setTag(DIALOG_TYPE_ASK, tag);
        // show adds the fragment to the transaction and commits it; the dialog itself is built
        // afterwards, when the framework calls onCreateDialog.
        askingDialogFragment.show(ft, DIALOG_TAG_ASK);
        
        return askingDialogFragment;
    } 
    
    /**
     * A titleId of -1 gives the Information title; buttonType must be one of the
     * DIALOG_BUTTON_TYPE values or the builder throws.
     */
    public static SkyDialogFragment showCheckboxAskPopupList(Activity activity, int titleId, int messageId, int chkboxMessageId, int buttonType, ListUtils.OnDialogTwoButtonOneCheckBoxCallback listener) {
        MLog.i(TAG, "showLoadingPopupList:" + messageId  + " buttonType:" + buttonType);
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prev = activity.getFragmentManager().findFragmentByTag(DIALOG_TAG_CHK_ASK);
        if (prev != null) {
            ft.remove(prev);
        }

        SkyDialogFragment chkboxAskDialogFragment = new SkyDialogFragment();

        // Set Dialog Data
        Bundle args = new Bundle();
        args.putInt(DIALOG_ARG_TYPE, DIALOG_TYPE_CHK_ASK);
        args.putInt(DIALOG_ARG_TITLE, titleId);
        
        args.putInt(DIALOG_ARG_MESSAGE, messageId);
        args.putInt(DIALOG_ARG_CHKBOX_MESSAGE, chkboxMessageId);
        args.putBoolean(DIALOG_ARG_CANCELABLE, true);
        args.putInt(DIALOG_ARG_BUTTON_TYPE, buttonType);
        chkboxAskDialogFragment.setArguments(args);
        // This one callback receives yes, no, checkbox clicks and, through a dismiss listener the
        // builder installs, the dismissal.
        chkboxAskDialogFragment.setOnDialogChkboxQuestionListener(listener);
        chkboxAskDialogFragment.show(ft, DIALOG_TAG_CHK_ASK);
        return chkboxAskDialogFragment;
    } 
    
    /**
     * A sec of 0 leaves the note up until the user closes it; a positive sec sets a display time
     * in milliseconds and makes the dialog non-cancelable once shown. A titleId of -1 gives the
     * Information title.
     */
    public static SkyDialogFragment showInformPopupList(Activity activity, int titleId, int messageId, int sec, Object tag, ListUtils.OnDialogInformationCallback listener) {
        MLog.i(TAG, "showAskPopupList:" + messageId);
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();

        Fragment prev = activity.getFragmentManager().findFragmentByTag(DIALOG_TAG_INFORM);
        if (prev != null) {
            ft.remove(prev);
        }

        SkyDialogFragment informDialogFragment = new SkyDialogFragment();

        // Set Dialog Data
        Bundle args = new Bundle();
        args.putInt(DIALOG_ARG_TYPE, DIALOG_TYPE_INFORMBOX);
        args.putInt(DIALOG_ARG_TITLE, titleId);
        args.putInt(DIALOG_ARG_MESSAGE, messageId);
        args.putInt(DIALOG_ARG_DISP_SEC, sec);
        informDialogFragment.setArguments(args);
        informDialogFragment.setOnInformListener(listener);
        // Stored under DIALOG_TYPE_INFORMBOX; the inform listener is not handed this tag, it
        // receives the dialog and -1 on dismissal.
        informDialogFragment.setTag(DIALOG_TYPE_INFORMBOX, tag);
        informDialogFragment.show(ft, DIALOG_TAG_INFORM);
        
        return informDialogFragment;
    }

    /**
     * defaulText may be null, in which case the field keeps what the hint id put there; the
     * caller's listener receives the SkyEditText view when Confirm is pressed.
     */
    public static SkyDialogFragment showEditBoxDialog(Activity activity, int titleId, int hintId, String defaulText, View.OnClickListener listener) {
        MLog.i(TAG, "showEditBoxDialog");
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();

        Fragment prev = activity.getFragmentManager().findFragmentByTag(DIALOG_TAG_EDITBOX);
        if (prev != null) {
            ft.remove(prev);
        }

        SkyDialogFragment editPopupDialogFragment = new SkyDialogFragment();

        // Set Dialog Data
        Bundle args = new Bundle();
        args.putInt(DIALOG_ARG_TYPE, DIALOG_TYPE_EDITBOX);
        args.putInt(DIALOG_ARG_TITLE, titleId);
        args.putInt(DIALOG_ARG_HINT_TEXT, hintId);
        // A null hint string makes TextUtils.isEmpty true in createEditPopupList, so the hint
        // resource id decides what the field shows.
        args.putString(DIALOG_ARG_HINT_TEXT_STR, null);
        args.putString(DIALOG_ARG_DEFAUT_TEXT, defaulText);
        args.putInt(DIALOG_ARG_MAX_LENGTH, 30);
        editPopupDialogFragment.setArguments(args);
        editPopupDialogFragment.setOnClickListener(listener);
        editPopupDialogFragment.show(ft, DIALOG_TAG_EDITBOX);
        return editPopupDialogFragment;
    }

    /**
     * Always non-cancelable; the caller closes it with dismiss(activity, DIALOG_TAG_SAVING) or
     * through the returned fragment.
     */
    public static SkyDialogFragment showSavingPopupList(Activity activity, int titleId, int messageId) {
        MLog.i(TAG, "showSavingPopupList:" + messageId);
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();

        Fragment prev = activity.getFragmentManager().findFragmentByTag(DIALOG_TAG_SAVING);
        if (prev != null) {
            ft.remove(prev);
        }

        SkyDialogFragment savingDialogFragment = new SkyDialogFragment();

        // Set Dialog Data
        Bundle args = new Bundle();
        args.putInt(DIALOG_ARG_TYPE, DIALOG_TYPE_SAVING);
        args.putInt(DIALOG_ARG_TITLE, titleId);
        args.putInt(DIALOG_ARG_MESSAGE, messageId);
        args.putBoolean(DIALOG_ARG_CANCELABLE, false);

        savingDialogFragment.setArguments(args);
        savingDialogFragment.show(ft, DIALOG_TAG_SAVING);
        
        return savingDialogFragment;
    } 

    public static SkyDialogFragment showLoadingPopupList(Activity activity, int titleId, int messageId, boolean cancelable) {
        MLog.i(TAG, "showLoadingPopupList:" + messageId);
        // Unlike the other helpers, this one does not look for or remove an earlier fragment under
        // DIALOG_TAG_LOADING before adding a new one.
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        SkyDialogFragment loadingDialogFragment = new SkyDialogFragment();

        // Set Dialog Data
        Bundle args = new Bundle();
        args.putInt(DIALOG_ARG_TYPE, DIALOG_TYPE_LOADING);
        args.putInt(DIALOG_ARG_TITLE, titleId);
        args.putInt(DIALOG_ARG_MESSAGE, messageId);
        // createLoadingPopupList applies this flag to both the fragment and the dialog.
        args.putBoolean(DIALOG_ARG_CANCELABLE, cancelable);

        loadingDialogFragment.setArguments(args);
        loadingDialogFragment.show(ft, DIALOG_TAG_LOADING);
        return loadingDialogFragment;
    } 
    
    /** 
     * Show Select Popup List.  
     **/
    // For Select
    public static SkyDialogFragment showSelectPopupList(Activity activity, int titleId, int[] messageIds, AdapterView.OnItemClickListener listener) {
        MLog.i(TAG, "showLoadingPopupList()");
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();

        Fragment prev = activity.getFragmentManager().findFragmentByTag(DIALOG_TAG_LIST_SELECT);
        if (prev != null) {
            ft.remove(prev);
        }

        SkyDialogFragment listSelectDialogFragment = new SkyDialogFragment();

        // Set Dialog Data
        Bundle args = new Bundle();
        args.putInt(DIALOG_ARG_TYPE, DIALOG_TYPE_LIST_SELECT);
        args.putInt(DIALOG_ARG_TITLE, titleId);
        // Resolved to strings in order by createListSelectPopupList, so the position given to the
        // item listener indexes this array; a null array makes the builder return no dialog.
        args.putIntArray(DIALOG_ARG_MESSAGES, messageIds);
        args.putBoolean(DIALOG_ARG_CANCELABLE, true);

        listSelectDialogFragment.setArguments(args);
        listSelectDialogFragment.setOnItemClickListener(listener);
        listSelectDialogFragment.show(ft, DIALOG_TAG_LIST_SELECT);
        
        return listSelectDialogFragment;
    } 
    /**
     * The sort listener is not taken here; the picker is constructed with whatever mSortListener
     * holds when onCreateDialog runs, so set it through setSortListener on the returned fragment
     * before the framework builds the dialog.
     */
    public static SkyDialogFragment showMusicLifePicker(Activity activity, int pickerType) {
        MLog.i(TAG, "showMusicLifePicker:" + pickerType);
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();

        Fragment prev = activity.getFragmentManager().findFragmentByTag(DIALOG_TAG_PICKER);
        if (prev != null) {
            ft.remove(prev);
        }

        SkyDialogFragment pickerDialogFragment = new SkyDialogFragment();

        // Set Dialog Data
        Bundle args = new Bundle();
        args.putInt(DIALOG_ARG_TYPE, DIALOG_TYPE_PICKER);
        args.putInt(DIALOG_ARG_PICKER_TYPE, pickerType);

        pickerDialogFragment.setArguments(args);
        pickerDialogFragment.show(ft, DIALOG_TAG_PICKER);
        
        return pickerDialogFragment;
    } 
    /**
     * The voice-command help of voiceControl in a dialog fragment; listener hears its dismissal.
     */
    public static SkyDialogFragment showLocalVoiceHelpPopup(Activity activity, MusicVoiceControl voiceControl, DialogInterface.OnDismissListener listener) {
        MLog.i(TAG, "showLocalVoiceHelpPopup");
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();

        Fragment prev = activity.getFragmentManager().findFragmentByTag(DIALOG_TAG_VOICE_CONTROL_HELP);
        if (prev != null) {
            ft.remove(prev);
        }

        SkyDialogFragment helpDialogFragment = new SkyDialogFragment();

        Bundle args = new Bundle();
        args.putInt(DIALOG_ARG_TYPE, DIALOG_TYPE_VOICE_CONTROL_HELP);

        helpDialogFragment.setArguments(args);
        // Assigned directly rather than through the arguments; a null here makes onCreateDialog
        // throw when it calls createHelpDialog.
        helpDialogFragment.mVoiceControl = voiceControl;
        // The dismiss listener set here stays in place because only the checkbox-ask and inform
        // builders overwrite it.
        helpDialogFragment.setOnDismissListener(listener);
        helpDialogFragment.show(ft, DIALOG_TAG_VOICE_CONTROL_HELP);

        return helpDialogFragment;
    }
    /**
     * With retention on, the framework calls onCreate once for this instance rather than on every
     * configuration change, so what is reset here is not reset again after a rotation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        MLog.d(TAG, "onCreate");

        mEditPopupList = null;
        
        // Keep this fragment instance across configuration changes
        setRetainInstance(true);
        super.onCreate(savedInstanceState);

    } 

    /**
     * Builds the dialog outside the fragment lifecycle by calling onCreateDialog with no saved
     * state; arguments must already be set, and for the ask, checkbox-ask, edit and inform kinds
     * the builder shows the dialog as a side effect.
     */
    public Dialog createDialog() {
        int type = getArguments().getInt(DIALOG_ARG_TYPE);
        MLog.d(TAG, "onCreateDialog" + type);
        return onCreateDialog(null);
    } 
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Re-read on every build so mDialogType matches the arguments on the retained instance; a
        // kind outside the constants leaves dialog null.
        mDialogType = getArguments().getInt(DIALOG_ARG_TYPE);
        MLog.d(TAG, "onCreateDialog Type:" + mDialogType);
        
        AlertDialog dialog = null;
        // The ask, checkbox-ask, edit and inform builders call show() on their dialog before
        // returning, while the saving, loading, list select and picker builders return it unshown.
        switch(mDialogType) {
            case DIALOG_TYPE_ASK:
                dialog = createAskPopupList();
                break;
                
            case DIALOG_TYPE_CHK_ASK:
                dialog = createChkAskPopupList();
                break;
                
            case DIALOG_TYPE_EDITBOX:
                dialog = createEditPopupList();
                break;
                
            case DIALOG_TYPE_INFORMBOX:
                dialog =  createInformPopupList();
                break;
                
            case DIALOG_TYPE_SAVING:
                dialog =  createSavingPopupList();
                break;
                
            case DIALOG_TYPE_LOADING:
                dialog =  createLoadingPopupList();
                break;
                
            case DIALOG_TYPE_LIST_SELECT:
                dialog =  createListSelectPopupList();
                break;
                
            case DIALOG_TYPE_PICKER:
                dialog =  createPickerDialog();
                break;

            case DIALOG_TYPE_VOICE_CONTROL_HELP:
                dialog =  mVoiceControl.createHelpDialog();
                break;

        }
        return dialog;
    } 
    
    /**
     * These lifecycle overrides only log and defer to the superclass.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        MLog.d(TAG, "onActivityCreated" + savedInstanceState);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        MLog.d(TAG, "onAttach" + activity);
        super.onAttach(activity);
    } 

    @Override
    public void onStart() {
        MLog.d(TAG, "onStart");
        super.onStart();
    } 
    
    @Override 
    public void onStop() {
        MLog.d(TAG, "onStop");
        // Save the edit text and its undo state while the configuration is changing
        if (getActivity() != null) {
            // Saving happens only while the activity is recreated for a configuration change and
            // only for the edit box; because the instance is retained, the values stay in
            // mKeyedTags for createEditPopupList to read back after the rebuild.
            if (getActivity().isChangingConfigurations()) {
                if (mDialogType == DIALOG_TYPE_EDITBOX) {
                    if (getDialog() != null) {
                        SkyEditText editTextForPlayListName = (SkyEditText)getDialog().findViewById(R.id.skypopup_edit_edittext);
                        if (editTextForPlayListName != null) {
                            MLog.i("EditTextString:" + editTextForPlayListName.getText().toString());
                            // The text goes under the field's view id and the undo state under
                            // 30583; createEditPopupList reads both keys back.
                            setTag(R.id.skypopup_edit_edittext, editTextForPlayListName.getText().toString()); 
                            setTag(30583, editTextForPlayListName.getUndoBtnState());
                        }
                    }
                } 
            }
        }
        super.onStop();
    } 
    
    @Override 
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            // Keep the retained dialog from being dismissed with the view
            getDialog().setDismissMessage(null);
        }
        
        MLog.d(TAG, "onDestroyView()");
        mEditPopupList = null;
        super.onDestroyView();
    } 

    @Override
    public void onCancel(DialogInterface dialog) {
        MLog.d(TAG, "mOnCancelListener:" + mOnCancelListener);
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(dialog);
        }
        super.onCancel(dialog);
    } 
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        MLog.d(TAG, "onDismiss mDialogType:" + mDialogType);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    } 

    @Override
    public void setShowsDialog(boolean showsDialog) {
        MLog.i(TAG, "setShowsDialog" + showsDialog);
        super.setShowsDialog(showsDialog);
    } 
    
    /**
     * Setters only store the callback; the show helpers call them right after setArguments, and
     * because button and item handlers read the fields when an event occurs, calling a setter on
     * the returned fragment later still takes effect.
     */
    public void setOnClickListener(View.OnClickListener callback) {
        mOnClickListener = callback;
    }
    
    public void setOnDialogQuestionListener(OnDialogQuestionCallback callback) {
        mDialogQuestionListener = callback;
    }

    public void setOnInformListener(ListUtils.OnDialogInformationCallback callback) {
        mDialogInformListener = callback;
    }
    
    public void setOnDialogChkboxQuestionListener(ListUtils.OnDialogTwoButtonOneCheckBoxCallback callback) {
        mDialogChkQuestionListener = callback;
    }
    
    public void setOnCancelListener(DialogInterface.OnCancelListener callback) {
        mOnCancelListener = callback;
    } 
    
    public void setOnDismissListener(DialogInterface.OnDismissListener callback) {
        MLog.i(TAG, "setOnDismissListener:" + callback);
        mOnDismissListener  = callback;
    } 
    
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        MLog.i(TAG, "setOnItemClickListener:" + listener);
        mOnItemClickListener = listener;
    } 
    
    public void setSortListener(SkyWheelSortingPickerDialog.OnSortSetListener listener) {
        mSortListener = listener;
    } 
       
    /**
     * Sets a tag associated with this dialog.
     * 
     * @param key The key identifying the tag
     * @param tag An Object to tag the dialog with 
     */
    public void setTag(final int key, final Object tag) {
        if (mKeyedTags == null) {
            mKeyedTags = new SparseArray<Object>();
        }
        mKeyedTags.put(key, tag);   
    }

    /**
     * Returns the tag associated with this dialog and the specified key. 
     *  
     * @param key The key identifying the tag
     * @return the Object stored in this dialog as a tag 
     */
    public Object getTag(final int key) {
        return mKeyedTags.get(key);
    }
    
    /**
     * Maps a button slot and label pair to a string resource id. For BUTTON_POSITIVE with
     * DIALOG_BUTTON_TYPE_DELETE_CANCEL it returns R.string.Delete; for BUTTON_NEGATIVE with
     * DIALOG_BUTTON_TYPE_YES_NO it returns R.string.No. Any other slot, or a buttonType outside 1
     * to 4, throws a RuntimeException naming both values.
     */
    private int getButtonString(int whichButton, int buttonType) {
        int buttonStringId = R.string.cancel;
        if (whichButton == AlertDialog.BUTTON_POSITIVE) {
            switch (buttonType) {
            case DIALOG_BUTTON_TYPE_DELETE_CANCEL:
                buttonStringId = R.string.Delete;
                break;

            case DIALOG_BUTTON_TYPE_YES_NO:
                buttonStringId = R.string.Yes;
                break;

            case DIALOG_BUTTON_TYPE_REMOVE_CANCEL:
                buttonStringId = R.string.Remove;
                break;
                
            case DIALOG_BUTTON_TYPE_CONFIRM_CANCEL:
                buttonStringId = R.string.Confirm;
                break;

            default:
                throw new RuntimeException("buttonType:" + buttonType  + " whichButton:" + whichButton);
            }
        } else if (whichButton == AlertDialog.BUTTON_NEGATIVE) {
            switch (buttonType) {
            case DIALOG_BUTTON_TYPE_DELETE_CANCEL:
            case DIALOG_BUTTON_TYPE_REMOVE_CANCEL:
            case DIALOG_BUTTON_TYPE_CONFIRM_CANCEL:
                buttonStringId = R.string.cancel;
                break;
                
            case DIALOG_BUTTON_TYPE_YES_NO:
                buttonStringId = R.string.No;
                break;

            default:
                throw new RuntimeException("buttonType:" + buttonType  + " whichButton:" + whichButton);
            }
        } else {
            throw new RuntimeException("buttonType:" + buttonType  + " whichButton:" + whichButton);
        }
        
        return buttonStringId;
    }
    
    /**
     * Refreshes text on the dialog still showing after a configuration change so the title,
     * message and button labels come from the resources of the new configuration; only the ask and
     * edit kinds are handled, other kinds are left as they are.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SkyMusicPopupList d  = (SkyMusicPopupList)getDialog();
        MLog.i(TAG, "onConfigurationChanged:" + d);
        if (d != null) {
            mDialogType = getArguments().getInt(DIALOG_ARG_TYPE);
            if (mDialogType  == DIALOG_TYPE_ASK) {
                updateAskPopupList(d);
            } else if (mDialogType == DIALOG_TYPE_EDITBOX) {
                updateEditPopupList(d);
            }
        }
    }
    
    /**
     * Reapplies the ids stored in the arguments; a button not yet created, for which getButton
     * returns null, is skipped.
     */
    private void updateAskPopupList(SkyMusicPopupList d) {
        int titleId = getArguments().getInt(DIALOG_ARG_TITLE);
    
        int messageId = getArguments().getInt(DIALOG_ARG_MESSAGE);
        int buttonType = getArguments().getInt(DIALOG_ARG_BUTTON_TYPE);

        d.setTitle(titleId);
        d.setMessage(messageId);
        Button btn = d.getButton(AlertDialog.BUTTON_POSITIVE);
        if (btn != null) {
            btn.setText(getButtonString(AlertDialog.BUTTON_POSITIVE, buttonType));
        }

        btn = d.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (btn != null) {
            btn.setText(getButtonString(AlertDialog.BUTTON_NEGATIVE, buttonType));
        }
    }
    
    /**
     * Each button handler reads the question callback and the tag at click time, so later calls to
     * setOnDialogQuestionListener or setTag still reach it.
     */
    private SkyMusicPopupList createAskPopupList() {
        int titleId = getArguments().getInt(DIALOG_ARG_TITLE);
    
        int messageId = getArguments().getInt(DIALOG_ARG_MESSAGE);
        final int DialogID = getArguments().getInt(DIALOG_ARG_ASK_ID);
        int buttonType = getArguments().getInt(DIALOG_ARG_BUTTON_TYPE);

        SkyMusicPopupList d = new SkyMusicPopupList(getActivity()); 
        d.setTitle(titleId);
        d.setMessage(messageId);

        // Holds the positive label's string resource id; it is resolved while the dialog is built,
        // so an unknown buttonType throws at build time.
        final int dialogType = getButtonString(AlertDialog.BUTTON_POSITIVE, buttonType);
        d.setButton(AlertDialog.BUTTON_POSITIVE, getString(dialogType),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        MLog.i(TAG, "onDialogYesSelected dialog:" + dialog + " tag:" + getTag(mDialogType));
                        if (mDialogQuestionListener != null) {
                            mDialogQuestionListener.onDialogYesSelected(dialog, DialogID, getTag(mDialogType)); 
                        }
                    }
                });
        d.setButton(AlertDialog.BUTTON_NEGATIVE, getString(getButtonString(AlertDialog.BUTTON_NEGATIVE, buttonType)),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        MLog.i(TAG, "onDialogNoSelected dialog:" + dialog + " tag:" + getTag(mDialogType));
                        if (mDialogQuestionListener != null) {
                            mDialogQuestionListener.onDialogNoSelected(dialog,DialogID,  getTag(mDialogType)); 
                        }
                    }
                });
        
        // Outside touches do not close it, so it ends through one of the two buttons or a back-key
        // cancel.
        d.setCanceledOnTouchOutside(false);
        d.show();
        return d;
    } 
    /**
     * Inflates a layout holding the message, a checkbox and its label into a SkyMusicPopupList and
     * routes yes, no, checkbox clicks and dismissal to the single
     * OnDialogTwoButtonOneCheckBoxCallback.
     */
    public SkyMusicPopupList createChkAskPopupList() {
        SkyMusicPopupList d = new SkyMusicPopupList(getActivity());
        
        int titleId = getArguments().getInt(DIALOG_ARG_TITLE);
        int messageId = getArguments().getInt(DIALOG_ARG_MESSAGE);
        int chkboxmessageId = getArguments().getInt(DIALOG_ARG_CHKBOX_MESSAGE);
        int buttonType = getArguments().getInt(DIALOG_ARG_BUTTON_TYPE);
        
        // -1 falls back to the default Information title
        if (titleId == -1) {
            d.setTitle(R.string.Information);
        } else {
            d.setTitle(titleId);
        }

        LinearLayout popupLayout = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.normal_inform_chkbox_popup, null);
        TextView popupMessageView = (TextView) popupLayout.findViewById(R.id.normal_popup_chkbox_textview);
        TextView popupCheckBoxText = (TextView) popupLayout.findViewById(R.id.normal_popup_chkbox_text);
        popupCheckBoxText.setText(chkboxmessageId);
        
        popupMessageView.setText(messageId);
        d.setView(popupLayout);
        
        final int dialogType = getButtonString(AlertDialog.BUTTON_POSITIVE, buttonType);
        d.setButton(AlertDialog.BUTTON_POSITIVE, getString(dialogType),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (mDialogChkQuestionListener != null) {
                            mDialogChkQuestionListener.onDialogYesSelected(dialog); 
                        }
                    }
                });
        d.setButton(AlertDialog.BUTTON_NEGATIVE, getString(getButtonString(AlertDialog.BUTTON_NEGATIVE, buttonType)),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (mDialogChkQuestionListener != null) {
                            mDialogChkQuestionListener.onDialogNoSelected(dialog); 
                        }
                    }
                });
        
        CheckBox popupCheckBoxView = (CheckBox) popupLayout.findViewById(R.id.normal_popup_chkbox_checkbox);
        popupCheckBoxView.setVisibility(View.VISIBLE);
        popupCheckBoxView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled when its click listener runs, so isChecked
                // reports the new state.
                CheckBox chkBox = (CheckBox)v;
                if (mDialogChkQuestionListener != null) {
                    mDialogChkQuestionListener.onChkBoxChanged(v, chkBox.isChecked()); 
                }
            }
        });
        
        // Overwrites mOnDismissListener, so this fragment's onDismiss now reports to
        // onPopupListDismiss and any dismiss listener set earlier through setOnDismissListener is
        // dropped.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDialogChkQuestionListener != null) {
                    mDialogChkQuestionListener.onPopupListDismiss(dialog); 
                }
            }
        });
        
        d.setCanceledOnTouchOutside(false);
        d.show();
        return d;
    } 
     
    /**
     * Only relabels the two buttons; the title and the field keep their current content.
     */
    private void updateEditPopupList(SkyMusicPopupList d) {
        if (d != null) {
            Button btn = d.getButton(AlertDialog.BUTTON_POSITIVE);
            if (btn != null) {
                btn.setText(getActivity().getString(R.string.Confirm));
            }
            btn = d.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (btn != null) {
                btn.setText(getActivity().getString(R.string.cancel));
            }
        }
    } 
    
    /**
     * Builds or reuses the edit dialog and applies, in order, the hint or initial text from the
     * arguments, then defaultText, then any text saved in onStop; each later setText replaces the
     * earlier one. For example, with defaultText "Road" and a saved "Road trip" after a rotation,
     * the field shows "Road trip" with the cursor at position 9.
     */
    private SkyMusicPopupList createEditPopupList() {
        int maxLength = getArguments().getInt(DIALOG_ARG_MAX_LENGTH);
        int titleId = getArguments().getInt(DIALOG_ARG_TITLE);
        int hintId = getArguments().getInt(DIALOG_ARG_HINT_TEXT);
        String hintStr = getArguments().getString(DIALOG_ARG_HINT_TEXT_STR);
        String defaultText = getArguments().getString(DIALOG_ARG_DEFAUT_TEXT);
        View view;
        // onCreate and onDestroyView clear mEditPopupList, so a rebuild after a configuration
        // change builds a new dialog for the new activity. If it is still set, the existing
        // dialog and its inflated layout are reused and only the button texts are refreshed. The
        // listeners and text below are applied again either way.
        if(mEditPopupList == null) { 
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            view = inflater.inflate(R.layout.normal_edit_text, null);
            mEditPopupList = new SkyMusicPopupList(getActivity());
        } else {
            // Finds the inflated layout inside the existing dialog by its id, so the same
            // SkyEditText receives the listeners and text set below.
            view = mEditPopupList.findViewById(R.id.skypopup_edit_layout);
            updateEditPopupList(mEditPopupList);
        }
        final SkyEditText editTextForPlayListName = (SkyEditText) view.findViewById(R.id.skypopup_edit_edittext); 
        editTextForPlayListName.setOnSpecialCharacterListener(new SkyEditText.onSpecialCharacterListener() {
            @Override
            public void onFindSpecialCharacter() {
                ListUtil.showToast(getActivity(), R.string.popupErrorSepcialCharacterEditText);
            }

            @Override
            public void onTextChange(String string, boolean enableBtn) {
                // The positive button does not exist until the dialog has been shown, hence the
                // null check before enabling or disabling it.
                if (mEditPopupList.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                    mEditPopupList.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(enableBtn);
                }
                
            }
        });
        
        editTextForPlayListName.setInputType(InputType.TYPE_CLASS_TEXT);
        // With showEditBoxDialog's arguments the limit is 30 characters.
        editTextForPlayListName.setFilters(new InputFilter.LengthFilter(maxLength));
        editTextForPlayListName.setSingleLine(true);
        // This second setInputType replaces the one above, so the field ends up as plain text with
        // suggestions turned off.
        editTextForPlayListName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editTextForPlayListName.requestFocus();
        editTextForPlayListName.setPrivateImeOptions("com.almero.skyime.noEmoji");
        
        // With no hint string, the rename-playlist title id is put into the field as real text
        // while any other id becomes only a hint; a non-empty hint string is always inserted as
        // text.
        if (TextUtils.isEmpty(hintStr)) {
            if (hintId == R.string.TitleRenamePlaylist) {
                editTextForPlayListName.setText(hintId);
            } else {
                editTextForPlayListName.setHint(hintId);
            }
        } else {
            editTextForPlayListName.setText(hintStr);
        }
        
        if(defaultText != null) {
            editTextForPlayListName.setText(defaultText);
            // Moving the cursor to the end lets typing continue after the preset text; for "Road"
            // len is 4.
            int len = editTextForPlayListName.length();
            editTextForPlayListName.setSelection(len);
        } 

        // In this class only onStop stores under this key, and only for the edit box during a
        // configuration change.
        String savedText = (String)getTag(R.id.skypopup_edit_edittext);
        if(savedText != null) {
            editTextForPlayListName.setText(savedText); 
            int len = editTextForPlayListName.length();
            editTextForPlayListName.setSelection(len);
        }
        
        // Hands the SkyEditText itself to mOnClickListener, so the caller reads the entered name
        // from the view.
        mEditPopupList.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.Confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if(mOnClickListener != null)
                    mOnClickListener.onClick(editTextForPlayListName);
            }
        });
        mEditPopupList.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The negative button dismisses rather than cancels, so mOnCancelListener is not
                // called for it.
                dialog.dismiss();
            }
        });
        mEditPopupList.setTitle(titleId);
        mEditPopupList.setView(view);
        mEditPopupList.setCanceledOnTouchOutside(false); 
        
        // Show the soft keyboard after a delay, longer in landscape
        int delayTimeMultiplier = 1;
        // Portrait waits 350 ms, landscape 3 × 350 = 1050 ms.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            delayTimeMultiplier = 3;
        
        editTextForPlayListName.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached during the wait, so getActivity is checked
                // before asking for the input method service.
                if(getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is requested for the inner view returned by getEditTextView,
                    // not for the SkyEditText wrapper.
                    imm.showSoftInput(editTextForPlayListName.getEditTextView(), 0);
                }
            }
        }, 350 * delayTimeMultiplier);

        // Shown before the two steps below because an AlertDialog's getButton returns null until
        // the dialog has been created, and the blank-text check needs the positive button.
        mEditPopupList.show();
        // Restore the saved undo button state
        Object stateObj = getTag(30583);
        if (stateObj != null) {
            editTextForPlayListName.setUndoBtnState((SkyEditText.UndoStateOfSkyEditText) stateObj);
        }
        // Disable the confirm button while the text is blank
        final CharSequence currentText = editTextForPlayListName.getText();
        // trim makes whitespace-only text count as blank: "   " trims to length 0 and disables
        // Confirm, while " a" leaves it enabled.
        if (currentText != null && currentText.toString().trim().length() == 0 && mEditPopupList.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            mEditPopupList.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }
        return mEditPopupList;
    } 
    
    /**
     * Uses the button-less SkyMusicPopupNoButton and shows it inside this build; dismissal reports
     * -1 to the inform callback.
     */
    public SkyMusicPopupList createInformPopupList() {
        SkyMusicPopupList d;
        
        d = new SkyMusicPopupNoButton(getActivity());
        int titleId = getArguments().getInt(DIALOG_ARG_TITLE);
        int messageId = getArguments().getInt(DIALOG_ARG_MESSAGE);
        int disp_sec = getArguments().getInt(DIALOG_ARG_DISP_SEC);

        getTag(DIALOG_TYPE_INFORMBOX);
        
        // -1 falls back to the default Information title
        if (titleId == -1) {
            d.setTitle(R.string.Information);
        } else {
            d.setTitle(titleId);
        }
        d.setMessage(messageId);
        
        // Overwrites mOnDismissListener as the checkbox builder does; the second argument passed
        // to onDialogDismissed is always -1.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDialogInformListener != null) {
                    mDialogInformListener.onDialogDismissed(dialog, -1); 
                }
            }
        });

        // For disp_sec 3 the dialog gets 3000 ms; 0 skips setDispTime entirely.
        if (disp_sec != 0) {
            d.setDispTime(disp_sec * 1000);
        }

        d.setCanceledOnTouchOutside(true);
        d.show();
        
        // Applied after show(), so a timed note ignores back and outside touches despite
        // setCanceledOnTouchOutside(true), while an untimed one closes on either.
        if (disp_sec != 0) {
            d.setCancelable(false);
        }

        return d;
    } 
    
    /**
     * DialogFragment applies its own cancelable flag to the dialog when it sets it up, so the
     * fragment and the dialog are both given the same value from the arguments, which the saving
     * helper always sets to false.
     */
    private SkySavingDialog createSavingPopupList() {
        int messageId = getArguments().getInt(DIALOG_ARG_MESSAGE);
        int titleId = getArguments().getInt(DIALOG_ARG_TITLE);
        boolean dialogCancelable = getArguments().getBoolean(DIALOG_ARG_CANCELABLE);
        SkySavingDialog progressSaving = new SkySavingDialog(getActivity());

        setCancelable(dialogCancelable);
        progressSaving.setCancelable(dialogCancelable);
        progressSaving.setTitle(titleId);
        progressSaving.setBodyMessage(messageId);
        progressSaving.setCanceledOnTouchOutside(false); 
        return progressSaving;
    } 
    
    /**
     * Works like the saving builder, with the cancelable flag chosen by the caller of
     * showLoadingPopupList.
     */
    private SkyProgressDialog createLoadingPopupList() {
        int messageId = getArguments().getInt(DIALOG_ARG_MESSAGE);
        int titleId = getArguments().getInt(DIALOG_ARG_TITLE);
        boolean dialogCancelable = getArguments().getBoolean(DIALOG_ARG_CANCELABLE);
        SkyProgressDialog progressLoading = new SkyProgressDialog(getActivity());

        // Set Dialog Data
        setCancelable(dialogCancelable);
        progressLoading.setCancelable(dialogCancelable);
        progressLoading.setTitle(titleId);
        progressLoading.setBodyMessage(messageId);
        progressLoading.setCanceledOnTouchOutside(false); 
        return progressLoading;
    } 

    /**
     * Returns null when no id array was stored; otherwise puts the strings in a ListView set as
     * the dialog's view and leaves showing to the fragment.
     */
    private SkyMusicPopupList createListSelectPopupList() {
        SkyMusicPopupList listSelectDialog;
        int titleId = getArguments().getInt(DIALOG_ARG_TITLE);
        int[] messageIds = getArguments().getIntArray(DIALOG_ARG_MESSAGES);
        if (messageIds == null) return null;
        
        listSelectDialog = new SkyMusicPopupList(getActivity());
        listSelectDialog.setTitle(getString(titleId));

        // Converts ids in order, so for ids {a, b} position 0 shows a's string and position 1
        // shows b's; an empty array gives an empty list.
        CharSequence[] selectString = new CharSequence[messageIds.length];
        for(int i = 0; i < messageIds.length; i++)
            selectString[i] = getString(messageIds[i]);

        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<CharSequence>(getActivity(), android.R.layout.simple_list_item_1, selectString));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The wrapper reads mOnItemClickListener at click time and does not dismiss the
                // dialog; closing it is left to the listener.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        listSelectDialog.setView(listView);
        
        return listSelectDialog;
    } 
    
    /**
     * The picker receives mSortListener as it is at build time; a later setSortListener call does
     * not reach a picker that is already built.
     */
    private SkyWheelSortingPickerDialog createPickerDialog() {
        @SuppressWarnings("unused")
        int pickerType = getArguments().getInt(DIALOG_ARG_PICKER_TYPE);
        SkyWheelSortingPickerDialog pickerDialog;
        pickerDialog = new SkyWheelSortingPickerDialog(getActivity(), mSortListener);

        return pickerDialog;
    } 

    @Override
    public Dialog getDialog() {
        return super.getDialog();
    }
    
    /**
     * The cast assumes the current dialog is a SkyMusicPopupList, as built for the ask,
     * checkbox-ask, edit, inform and list select kinds; with no dialog it returns null.
     */
    public SkyMusicPopupList getSkyMusicPopupList() {
        return (SkyMusicPopupList) getDialog();
    }
    
    /**
     * Both show overrides pass straight through to DialogFragment.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }
 
    /**
     * Closes the fragment found under tagg, if any, with dismissAllowingStateLoss so the call
     * still works after the activity has saved its state; the fragment under that tag has to be a
     * SkyDialogFragment for the cast to succeed.
     */
    public static void dismiss (Activity a, String tagg) {
        SkyDialogFragment diag = (SkyDialogFragment) a.getFragmentManager().findFragmentByTag(tagg);
        MLog.i(TAG, "dismiss " + tagg + " " + diag);
        if (diag != null) {
            diag.dismissAllowingStateLoss();
        }
    } 
}
