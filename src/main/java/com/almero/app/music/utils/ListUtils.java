/*
 * Builds and shows the app's popup dialogs, and registers or unregisters broadcast receivers for
 * player, storage, MTP, safe-box and list events. Each show method sets up a popup (title,
 * message, buttons and listeners), shows it and returns it so the caller can dismiss or update it
 * later. Button and close events go to the small callback interfaces declared here, and where a
 * which value is taken it is handed back unchanged. The receiver helpers come in
 * register/unregister pairs that must be called with the same context and receiver. One further
 * helper splits Hangul syllables into conjoining jamo.
 */
package com.almero.app.music.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.list.utility.ListUtil;
import com.almero.app.music.view.SkyMusicPopupList;
import com.almero.app.music.view.SkyMusicPopupNoButton;
import com.almero.app.music.view.SkyProgressDialog;
import com.almero.app.music.view.SkySavingDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every member except divideKoreanType is static, so callers use the class without an instance.
 */
public class ListUtils {

    /**
     *  Dialog
     */

    public static final int POPUP_DIALOG_INDUCE = -2;
    /**
     * Both negative values are handed to setIcon of the popups and progress dialogs. TIP is set
     * whenever specific-dialog mode is on and a tip text is given.
     */
    public static final int POPUP_DIALOG_TIP = -3;

    /**
     * Result of a Yes/No question. view is the pressed button as returned by the popup's
     * getButton, and which is the tag the caller passed to showSkyAskPopupList.
     */
    public static interface OnDialogQuestionCallback {
        public void onDialogYesSelected(DialogInterface dialog, int which, View view);
        public void onDialogNoSelected(DialogInterface dialog, int which, View view);
    }

    /**
     * Shows a Yes/No question that touching outside cannot close. Both buttons only forward to the
     * callback, so with a null callback a click does nothing beyond what the popup itself does.
     */
    public static SkyMusicPopupList showSkyAskPopupList(Context context, String szTitle,
            String szMsg, final int which, final OnDialogQuestionCallback callback, String mSpecificTip, boolean isInduce) {
        // The induce icon is never shown; isInduce is ignored
        final boolean showInduceIcon = false;
        final SkyMusicPopupList popupList = new SkyMusicPopupList(context);
        popupList.setTitle(szTitle);
        popupList.setMessage(szMsg);

        popupList.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.Yes),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (null != callback) {
                    // whichButton is the button constant, used only to fetch the pressed view; the
                    // caller's which is what reaches the callback.
                    callback.onDialogYesSelected(dialog, which, popupList.getButton(whichButton));
                }
            }
        });

        popupList.setButton(DialogInterface.BUTTON_NEGATIVE,  context.getString(R.string.No),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (null != callback) {
                    callback.onDialogNoSelected(dialog, which, popupList.getButton(whichButton));
                }
            }
        });

        // This runs after setTitle(szTitle), so a non-null tip in specific-dialog mode overwrites
        // the title and switches to the tip icon; otherwise szTitle stays.
        if(ModelInfo.isSpecificDialog()){
			if(showInduceIcon){
				popupList.setIcon(POPUP_DIALOG_INDUCE);
			}
			if(mSpecificTip != null){
				popupList.setIcon(POPUP_DIALOG_TIP);
				popupList.setTitle(mSpecificTip);
			}
		}

        popupList.setCanceledOnTouchOutside(false);
        popupList.show();
        return popupList;
    }

    /**
     * Reports that an information popup closed, together with the caller's which tag.
     */
    public interface OnDialogInformationCallback {
        public void onDialogDismissed(DialogInterface dialog, int which);
    }

    /**
     * One-button notice. szTitle must not be null because equals is called on it; an empty title
     * falls back to the Information string.
     */
    public static SkyMusicPopupList showSkyInformOneButtonPopupList(Context context, String szTitle,
            String szMsg, String szBtn, final int which, final OnDialogInformationCallback callback,
            String mSpecificTip) {
        final SkyMusicPopupList popupList = new SkyMusicPopupList(context);
        final String szT = !szTitle.equals("") ? szTitle : context
                .getString(R.string.Information);
        popupList.setTitle(szT);
        popupList.setMessage(szMsg);
        popupList.setButton(DialogInterface.BUTTON_NEUTRAL, szBtn,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The popup is dismissed before the callback runs, so the callback is
                        // reached only after dismiss() has been requested.
                        popupList.dismiss();
                        if (null != callback) {
                            callback.onDialogDismissed(dialog, which);
                        }
                    }
                });

        popupList.setCanceledOnTouchOutside(false);

        if(ModelInfo.isSpecificDialog()){
			if(mSpecificTip != null){
				popupList.setIcon(POPUP_DIALOG_TIP);
				popupList.setTitle(mSpecificTip);
			}
		}
        popupList.show();
        return popupList;
    }

    /**
     * Fills in the Information title and passes everything else to the titled overload.
     */
    public static SkyMusicPopupList showSkyInformPopupList(Context context, String szMsg,
            final int which, int iTime, final OnDialogInformationCallback callback,
            String mSpecificTip) {
        return showSkyInformPopupList(context, context.getString(R.string.Information),
                szMsg, which, iTime, callback, mSpecificTip);
    }


    /**
     * Buttonless notice that may carry a display time. TextUtils.isEmpty treats both a null and an
     * empty title as missing and uses Information. The dismiss listener sends the callback for any
     * dismissal, not just one kind.
     */
    public static SkyMusicPopupList showSkyInformPopupList(Context context, String szTitle, String szMsg,
            final int which, int iTime, final OnDialogInformationCallback callback,
            String mSpecificTip) {
        // The buttonless subclass is held as SkyMusicPopupList, so the return type matches the
        // button variants.
        final SkyMusicPopupList popupList = new SkyMusicPopupNoButton(context);
        if(TextUtils.isEmpty(szTitle))
        	popupList.setTitle(context.getString(R.string.Information));
        else
        	popupList.setTitle(szTitle);

        popupList.setMessage(szMsg);

        popupList.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (null != callback) {
                    callback.onDialogDismissed(dialog, which);
                }
            }
        });
        // iTime is in seconds and setDispTime receives milliseconds: iTime 3 gives 3000. With
        // iTime 0 no display time is set.
        if (iTime != 0) {
            popupList.setDispTime(iTime * 1000);
        }

        popupList.setCanceledOnTouchOutside(true);

        if(ModelInfo.isSpecificDialog()){
			if(mSpecificTip != null){
				popupList.setIcon(POPUP_DIALOG_TIP);
				popupList.setTitle(mSpecificTip);
			}
		}
        popupList.show();

        // Done after show(). A timed popup is made non-cancelable, while an untimed one keeps the
        // cancelable, close-on-outside-touch setup from above.
        if (iTime != 0) {
            popupList.setCancelable(false);
        }
        return popupList;
    }

    /**
     * Same steps as the titled overload, except the title is always Information unless a tip
     * replaces it.
     */
    public static SkyMusicPopupList showSkyInformPopupList(Context context, String szMsg,
            final int which, int iTime, final OnDialogInformationCallback callback,
            boolean isDisplaySet, String mSpecificTip) {
        final SkyMusicPopupList popupList = new SkyMusicPopupNoButton(context);
        popupList.setTitle(context.getString(R.string.Information));
        popupList.setMessage(szMsg);
        popupList.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (null != callback) {
                    callback.onDialogDismissed(dialog, which);
                }
            }
        });
        if (iTime != 0) {
            popupList.setDispTime(iTime * 1000);
        }

        popupList.setCanceledOnTouchOutside(true);

        if(ModelInfo.isSpecificDialog()){
			if(mSpecificTip != null){
				popupList.setIcon(POPUP_DIALOG_TIP);
				popupList.setTitle(mSpecificTip);
			}
		}
        popupList.show();

        if (iTime != 0) {
            popupList.setCancelable(false);
        }
        return popupList;
    }

    /**
     * Receives a clicked button view along with a caller-chosen which value.
     */
    public interface onDialogInformationOneBtnCallback {
        public void onDialogBtnClick(View btnView, int which);
    }


    /**
     * Shows a one-line text entry with Confirm and Cancel. context must be an Activity because it
     * is cast for the keyboard call below; any other Context throws ClassCastException here.
     */
    public static SkyMusicPopupList showSkyEditPopupList(Context context, String szTitle,
            String mDefaultTitile, String mDialogText, int mDialogViewMaxLength, final View.OnClickListener callbackOnClick, String mSpecificTip, boolean isInduce, boolean isEmojiDisable) {
        // The induce icon is never shown; isInduce is ignored
        final boolean showInduceIcon = false;
        View mView = LayoutInflater.from(context).inflate(
                R.layout.normal_edit_text, null);
        final EditText editTextForPlayListName = (EditText) mView
                .findViewById(R.id.skypopup_edit_edittext);
        final Activity mActivity = (Activity) context;

        final SkyMusicPopupList popupList = new SkyMusicPopupList(context);
        // Only the rename-playlist title prefills the field with mDefaultTitile; any other title
        // shows it as a hint. A non-null mDialogText then sets the text and overrides the rename
        // prefill.
        if (szTitle.equals(context.getString(R.string.TitleRenamePlaylist))) {
            editTextForPlayListName.setText(mDefaultTitile);
        } else {
            editTextForPlayListName.setHint(mDefaultTitile);
        }
        if (null != mDialogText) {
            editTextForPlayListName.setText(mDialogText);
        }
        // Caps the entry length. With mDialogViewMaxLength 20, typed or pasted text stops at 20
        // characters.
        InputFilter[] filterArr = new InputFilter[]{ new InputFilter.LengthFilter(mDialogViewMaxLength)};
        editTextForPlayListName.setInputType(InputType.TYPE_CLASS_TEXT);
        editTextForPlayListName.setFilters(filterArr);
        editTextForPlayListName.setSingleLine(true);

        // This later call sets the final input type, plain text with suggestions off, and replaces
        // the one set above.
        editTextForPlayListName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editTextForPlayListName.requestFocus();

        if(isEmojiDisable) {
            // A private option string that only input methods recognising it act on.
            editTextForPlayListName.setPrivateImeOptions("com.almero.skyime.noEmoji");
        }
        popupList.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.Confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (null != callbackOnClick) {
                            // Passes the EditText itself, so the caller reads the entered name
                            // from it.
                            callbackOnClick.onClick(editTextForPlayListName);
                        }
                    }
                });

        popupList.setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        /* Do nothing */
                    }
                });
        popupList.setTitle(szTitle);

		if(ModelInfo.isSpecificDialog()){
			if(mSpecificTip != null){
				if(showInduceIcon){
					popupList.setIcon(POPUP_DIALOG_INDUCE);
				}
				popupList.setIcon(POPUP_DIALOG_TIP);
				popupList.setTitle(mSpecificTip);
			}
		}

		// The edit layout becomes the popup's content before show().
		popupList.setView(mView);
        popupList.setCanceledOnTouchOutside(false);
        popupList.show();

        // The keyboard request is posted 300 ms after show(), so the dialog window is up and the
        // field has focus by then; asking at once may not open the keyboard.
        editTextForPlayListName.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager)mActivity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editTextForPlayListName, 0);
            }
        }, 300);
        return popupList;
    }


    /**
     * Callbacks for the check-box popup: Confirm, Cancel, each check-box click with its new state,
     * and closing by cancel or dismiss.
     */
    public interface OnDialogTwoButtonOneCheckBoxCallback {
        public void onDialogYesSelected(DialogInterface dialog);
        public void onDialogNoSelected(DialogInterface dialog);
        public void onChkBoxChanged(View view, boolean issChk);
        public void onPopupListDismiss(DialogInterface dialog);
    }

    /**
     * Shows a saving dialog and returns it so the caller can close it when the work ends.
     * isSaveDialog goes to setCancelable, and outside touches never cancel it.
     */
    public static SkySavingDialog ProgressSavingDialogStart(Context mContext, String mTitle,
            String mMsgStr, boolean isSaveDialog, String mSpecificTip) {
        final SkySavingDialog dialog = new SkySavingDialog(mContext);
        dialog.setCancelable(isSaveDialog);
        dialog.setTitle(mTitle);
        dialog.setBodyMessage(mMsgStr);
        dialog.setCanceledOnTouchOutside(false);

		if(ModelInfo.isSpecificDialog()){
			if(mSpecificTip != null){
				dialog.setIcon(POPUP_DIALOG_TIP);
				dialog.setTitle(mSpecificTip);
			}
		}
        dialog.show();
        return dialog;
    }

    /**
     * Same setup as ProgressSavingDialogStart, but with a SkyProgressDialog.
     */
    public static SkyProgressDialog ProgressLoadingDialogStart(Context mContext, String mTitle,
            String mMsgStr, boolean isSaveDialog, String mSpecificTip) {
        final SkyProgressDialog dialog = new SkyProgressDialog(mContext);
        dialog.setCancelable(isSaveDialog);
        dialog.setTitle(mTitle);
        dialog.setBodyMessage(mMsgStr);
        dialog.setCanceledOnTouchOutside(false);

        if(ModelInfo.isSpecificDialog()){
			if(mSpecificTip != null){
				dialog.setIcon(POPUP_DIALOG_TIP);
				dialog.setTitle(mSpecificTip);
			}
		}

        dialog.show();
        return dialog;
    }


    /**
     * Information popup with a message, a check box and Confirm/Cancel buttons. The check box is
     * made visible here and reports every click.
     */
    public static SkyMusicPopupList showSkyChkBoxPopupList(Context context, String szMessage,
            String szCheckBox, final OnDialogTwoButtonOneCheckBoxCallback callback, String mSpecificTip, boolean isInduce) {
        // The induce icon is never shown; isInduce is ignored
        final boolean showInduceIcon = false;
        final SkyMusicPopupList popupList = new SkyMusicPopupList(context);
        popupList.setTitle(R.string.Information);
        LinearLayout popupLayout = (LinearLayout) LayoutInflater.from(
            context).inflate(R.layout.normal_inform_chkbox_popup, null);
        TextView popupMessageView = (TextView) popupLayout.findViewById(R.id.normal_popup_chkbox_textview);
        TextView popupCheckBoxText = (TextView) popupLayout.findViewById(R.id.normal_popup_chkbox_text);
        popupCheckBoxText.setText(szCheckBox);
        popupMessageView.setText(szMessage);
        popupList.setView(popupLayout);

        popupList.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.Confirm),
            new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            if (null != callback) {
	                callback.onDialogYesSelected(dialog);
	            }
		    }
		});

        popupList.setButton(DialogInterface.BUTTON_NEGATIVE,  context.getString(R.string.cancel),
            new DialogInterface.OnClickListener() {
      		public void onClick(DialogInterface dialog, int whichButton) {
       			if (null != callback) {
        			callback.onDialogNoSelected(dialog);
       			}
    		}
    	});

        CheckBox popupCheckBoxView = (CheckBox) popupLayout.findViewById(R.id.normal_popup_chkbox_checkbox);
        popupCheckBoxView.setVisibility(View.VISIBLE);
        popupCheckBoxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked is read in the click listener, after the box has toggled, so it gives
                // the new state.
                CheckBox chkBox = (CheckBox)v;
                if (callback != null) {
                    callback.onChkBoxChanged(v, chkBox.isChecked());
                }
            }
        });


        // Both cancel and dismiss go to onPopupListDismiss, so that callback cannot tell the two
        // apart.
        popupList.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (null != callback) {
                    callback.onPopupListDismiss(dialog);
                }
            }
        });

        popupList.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (null != callback) {
                    callback.onPopupListDismiss(dialog);
                }
            }
        });
        popupList.setCanceledOnTouchOutside(false);

		if(ModelInfo.isSpecificDialog()){
			if(mSpecificTip != null){
				if(showInduceIcon){
					popupList.setIcon(POPUP_DIALOG_INDUCE);
				}
				popupList.setIcon(POPUP_DIALOG_TIP);
				popupList.setTitle(mSpecificTip);
			}
		}
        popupList.show();

        return popupList;
    }


    /**
     * Splits each precomposed Hangul syllable into initial, medial and final conjoining jamo,
     * stored under the keys cho, jung and jong. An empty string gives an empty list, and a null
     * string fails at str.length().
     */
    public ArrayList<HashMap<String, Character>> divideKoreanType(String str){
        char ga = '\uAC00';
        ArrayList<HashMap<String, Character>> arrSplit = new ArrayList<HashMap<String, Character>>();
        HashMap<String, Character> table = null;
		char cVal ;
        char uniVal;
        char cho, jung, jong;

        for(int j=0; j<str.length(); j++){
            table = new HashMap<String,Character>();
			cVal = str.charAt(j);
            
			// Characters outside U+AC00..U+D7A3 add no entry, so the list can be shorter than str
			// and its indices need not match str. A syllable with no final consonant yields jong
			// U+11A7.
			if(cVal>=ga && cVal<='\uD7A3'){
                // The syllable index s = cVal - U+AC00 equals (initial*21 + medial)*28 + final.
                // For example, U+AC01 gives s 1, so cho is U+1100, jung U+1161 and jong U+11A8.
                // U+D7A3 gives s 11171, so cho is U+1112, jung U+1175 and jong U+11C2.
                uniVal = (char) (cVal - ga);
                // (s - s%28)/28 equals s/28 with the final removed; dividing that by 21 gives the
                // initial, and the remainder gives the medial.
                cho=(char)(((uniVal-uniVal%28)/28)/21+0x1100);
                jung=(char)(((uniVal-uniVal%28)/28)%21+0x1161);
                jong=(char)(uniVal%28+0x11A7);
                table.put("cho", cho);
                table.put("jung", jung);
                table.put("jong", jong);
                arrSplit.add(table);
            }
        }
        return arrSplit;
    }



    /**
     * Registers for four player broadcasts: play state, queue, metadata and all-playback-removed.
     * Pair it with unregisterPlayStatusReceiver on the same context.
     */
    public static void registerPlayStatusReceiver(Context mContext, BroadcastReceiver mBroadcastReceiver){
   		IntentFilter playerFilter   = new IntentFilter();
		playerFilter.addAction("com.almero.app.music.playstatechanged");
		playerFilter.addAction("com.almero.app.music.queuechanged");
		playerFilter.addAction("com.almero.app.music.metachanged");
		playerFilter.addAction("com.almero.app.music.playbackallremoved");

        // With a null context the receiver is silently left unregistered.
        if(mContext != null){
			mContext.registerReceiver(mBroadcastReceiver, playerFilter);
		}
    }


    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, so call this only after a matching register.
     */
    public static void unregisterPlayStatusReceiver(Context mContext, BroadcastReceiver mBroadcastReceiver){
        if(mContext != null){
	        mContext.unregisterReceiver(mBroadcastReceiver);
		}
    }

	/**
	 * The same player actions as registerPlayStatusReceiver, plus the safe-box metadata change.
	 */
	public static void registerStatusListener(Context mContext, BroadcastReceiver mBroadcastReceiver){
		MLog.d("registerStatusListener()");
		IntentFilter playerFilter	= new IntentFilter();
		playerFilter.addAction("com.almero.app.music.playstatechanged");
		playerFilter.addAction("com.almero.app.music.metachanged");
		playerFilter.addAction("com.almero.app.music.safebox.metachanged");
		playerFilter.addAction("com.almero.app.music.playbackallremoved");
        playerFilter.addAction("com.almero.app.music.queuechanged");

        if(mContext != null)
			mContext.registerReceiver(mBroadcastReceiver, playerFilter);
	}

	public static void unregisterStatusListener(Context mContext, BroadcastReceiver mBroadcastReceiver){
		MLog.d("unregisterStatusListener()");
		if(mContext != null){
			mContext.unregisterReceiver(mBroadcastReceiver);
		}
	}
	/**
	 * Listens only for the play-state action.
	 */
	public static void registerBufferingListener(Context mContext, BroadcastReceiver mBroadcastReceiver){
		MLog.d("registerBufferingListener()");
		IntentFilter playerFilter	= new IntentFilter();
		playerFilter.addAction("com.almero.app.music.playstatechanged");
		if(mContext != null)
			mContext.registerReceiver(mBroadcastReceiver, playerFilter);
	}
	public static void unregisterBufferingListener(Context mContext, BroadcastReceiver mBroadcastReceiver){
		MLog.d("unregisterBufferingListener()");
		if(mContext != null)
			mContext.unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * The two session-ID actions are added only when the ModelInfo check passes. Otherwise the
	 * receiver is registered with a filter that has no actions and receives nothing.
	 */
	public static void registerCloudListener(Context mContext, BroadcastReceiver mBroadcastReceiver){
		IntentFilter intentFilter = new IntentFilter();
        if(ModelInfo.isUplusBoxUse()) {
		intentFilter.addAction("lg.uplusbox.intent.action.RESPONSE_COMMON_SESSION_ID");
		intentFilter.addAction("lg.uplusbox.intent.action.COMMON_SESSION_ID_CHANGED");
		}

		if(mContext != null)
			mContext.registerReceiver(mBroadcastReceiver, intentFilter);
	}

	public static void unregisterCloudListener(Context mContext, BroadcastReceiver mBroadcastReceiver){
		if(mContext != null)
			mContext.unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Both register and unregister pass straight to ListUtil, which builds the filter.
	 */
	public static void registerMediaScannerReceiver(Context mContext, BroadcastReceiver mBroadcastReceiver){
		ListUtil.registerMediaScannerReceiver(mContext, mBroadcastReceiver);
	}

	public static void unregisterMediaScannerReceiver(Context mContext, BroadcastReceiver mBroadcastReceiver){
		ListUtil.unregisterMediaScannerReceiver(mContext, mBroadcastReceiver);
	}

	/**
	 * Storage removal: eject and unmount of a file volume.
	 */
	public static void registerUnMountReceiver(Context mContext, BroadcastReceiver mBroadcastReceiver){
		// The data scheme is needed because these broadcasts carry a file: URI for the volume, and
		// a filter without a data scheme does not match intents that have data.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addDataScheme("file");
		if(mContext != null)
			mContext.registerReceiver(mBroadcastReceiver, intentFilter);
	}

	public static void unregisterUnMountReceiver(Context mContext, BroadcastReceiver mBroadcastReceiver){
		if(mContext != null)
			mContext.unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Three finish requests: all lists, search results and the secret tab.
	 */
	public static void registerListFinishReceiver(Context mContext, BroadcastReceiver mBroadcastReceiver){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.almero.app.music.action.FINISH_LIST_ALL");
		intentFilter.addAction("com.almero.app.music.action.FINISH_LIST_SEARCH_RESULT");
		intentFilter.addAction("com.almero.app.music.action.FINISH_SECRET_TAB");
		if(mContext != null)
			mContext.registerReceiver(mBroadcastReceiver, intentFilter);
	}

	public static void unregisterListFinishReceiver(Context mContext, BroadcastReceiver mBroadcastReceiver){
		if(mContext != null)
			mContext.unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Files changed over MTP.
	 */
	public static void registerMTPListener(Context mContext, BroadcastReceiver mBroadcastReceiver){
		// The delete, insert and update actions share one filter, so a single receiver sees every
		// kind of MTP file change.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.mtp.action.MTP_DELETE_FILE");
		intentFilter.addAction("android.mtp.action.MTP_INSERT_FILE");
		intentFilter.addAction("android.mtp.action.MTP_UPDATE_FILE");
		if(mContext != null)
			mContext.registerReceiver(mBroadcastReceiver, intentFilter);
	}

	public static void unregisterMTPListener(Context mContext, BroadcastReceiver mBroadcastReceiver){
		if(mContext != null)
			mContext.unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Songs moved into or out of the safe box.
	 */
	public static void registerSafeBoxTransferListener(Context mContext, BroadcastReceiver mBroadcastReceiver){
		// Receives both the start and the finish of a transfer, so a receiver can bracket the
		// transfer.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.almero.app.music.safebox.transfer_start");
		intentFilter.addAction("com.almero.app.music.safebox.transfer_finish");
		if(mContext != null)
			mContext.registerReceiver(mBroadcastReceiver, intentFilter);
	}

	public static void unregisterSafeBoxTransferListener(Context mContext, BroadcastReceiver mBroadcastReceiver){
		if(mContext != null)
			mContext.unregisterReceiver(mBroadcastReceiver);
	}
}
