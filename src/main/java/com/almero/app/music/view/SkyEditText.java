/*
 * Wraps a single-line EditText and two small buttons, clear and undo, in a horizontal layout that
 * acts as one text field. Every edit runs through this class as the TextWatcher. afterTextChanged
 * calls checkedText, which shows the clear button while there is text and hides both buttons
 * otherwise. The undo button appears after a clear, or when mIsShowUndo is set. Clearing stores
 * the old text in mUndoText so undo can put it back. An input filter rejects supplementary code
 * points and a fixed table of characters, and a listener hears about each rejection and each edit.
 * The undo text and the undo button's visibility go through SavedState across instance-state
 * saves.
 */
package com.almero.app.music.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.almero.app.music.R;
import com.almero.app.music.utils.MLog;

public class SkyEditText extends LinearLayout implements TextWatcher {
	private static final String TAG = "VMusicEditText";

    // size for drawing
    private static final int SIZE_BUTTON        = 22;    // dip : button size
    
    // button and edittext
    private Button mDelButton;
    private Button mUndoButton;
    private EditText mEditText;
    /**
     * Filled by deleteText, setUndoBtnState and onRestoreInstanceState, and read by undoText and
     * the saved-state methods.
     */
    private CharSequence mUndoText;
    private LinearLayout mBtnLayout;
    
    /**
     * Private, and in this class set to true only by onRestoreInstanceState. When true,
     * checkedText shows the undo button for an empty field instead of hiding both buttons.
     */
    private boolean mIsShowUndo = false;
    
    // text after the last change, kept for saved state
    private CharSequence mAfterText;
    
    public static final int STATE_UNDO_VISIBLE = 1;
    public static final int STATE_UNDO_GONE = 2;
    public static final int KEY_UNDO_STATE = 30583;
    
    /**
     * Offsets added to the id passed to setSkyEditTextId, so that each child and the container get
     * distinct ids.
     */
    private static final int ID_EDITTEXT = 0;
    private static final int ID_DELETE_BUTTON = 4096;
    private static final int ID_UNDO_BUTTON = 8192;
    private static final int ID_LINEARLAYOUT = 12288;
    
    /* default max length of edittext */
    private static final int EDITTEXT_LENGTH_DEFAULT = 100;	

    /**
     * onFindSpecialCharacter fires when the filter drops input. onTextChange fires on each edit
     * with the new text and whether the trimmed text is non-empty.
     */
    public interface onSpecialCharacterListener {
    	void onFindSpecialCharacter();
    	void onTextChange(String str, boolean FlagIcon);
    }
    private onSpecialCharacterListener mSpecialCharacterListener;

    public void setOnSpecialCharacterListener (onSpecialCharacterListener specialCharacterListener) {
    	mSpecialCharacterListener = specialCharacterListener;
    }

    public SkyEditText (Context context) {
    	this(context, null);
    }
    
    public SkyEditText (Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    
    /**
     * defStyle is ignored, and construction goes through the two-argument path.
     */
    public SkyEditText (Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }
    
    private void init(Context context, AttributeSet attrs) {
    	MLog.i(TAG,"init() ");
    	
    	if (mEditText == null) {
    		// The same XML attributes are applied to the inner EditText, so attributes set on this
    		// view also configure the real text field.
    		mEditText = new EditText(context, attrs);
    		LinearLayout.LayoutParams eidttextparams = new LinearLayout.LayoutParams(
    				LinearLayout.LayoutParams.MATCH_PARENT,
    				LinearLayout.LayoutParams.WRAP_CONTENT,
    				1f);
    		mEditText.setLayoutParams(eidttextparams);
    		// The EditText has no background and no horizontal padding, so the container's
    		// background and the button row frame it as one field.
    		mEditText.setBackground(null);
    		mEditText.setSingleLine(true);
    		mEditText.setPadding(0, mEditText.getPaddingTop(), 0, mEditText.getPaddingBottom());
    		mEditText.addTextChangedListener(this);
            // Filters run in array order, so the character check sees input before the length cap
            // of 100 characters trims it.
            mEditText.setFilters(new InputFilter[] { mSpecialCharacterFilter ,
            						new InputFilter.LengthFilter(EDITTEXT_LENGTH_DEFAULT)});
            mEditText.setFocusable(true);
    	}
        
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.WRAP_CONTENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT);
        // Both buttons share one 22dip square LayoutParams object.
        params.width = convertDipToPixels(SIZE_BUTTON);
        params.height = convertDipToPixels(SIZE_BUTTON);
        if (mDelButton == null) {
        	mDelButton = new Button(context);
        	mDelButton.setLayoutParams(params);
        	mDelButton.setBackgroundResource(R.drawable.btn_edittext_clear);
        	mDelButton.setVisibility(View.GONE);
        	// deleteText's setText("") triggers afterTextChanged and checkedText first. The two
        	// visibility calls after it override that result, leaving only undo showing.
        	mDelButton.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					deleteText();
					mDelButton.setVisibility(GONE);
					mUndoButton.setVisibility(View.VISIBLE);
				}
        	});
        }

        if (mUndoButton == null) {
        	mUndoButton = new Button(context);
        	mUndoButton.setLayoutParams(params);
        	mUndoButton.setBackgroundResource(R.drawable.btn_edittext_undo);
        	mUndoButton.setVisibility(View.GONE);
        	mUndoButton.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					undoText();
                    // check button status and set the button status visible
                    checkedText();
				}
        	});
        }
        
        if (mBtnLayout == null) {
        	LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(
        			LinearLayout.LayoutParams.WRAP_CONTENT,
        			LinearLayout.LayoutParams.MATCH_PARENT);
        	blp.leftMargin = convertDipToPixels(13);
            blp.rightMargin = convertDipToPixels(2);

            mBtnLayout = new LinearLayout(context);
            mBtnLayout.setGravity(Gravity.CENTER);
            mBtnLayout.setLayoutParams(blp);
        }
        mBtnLayout.addView(mDelButton);
        mBtnLayout.addView(mUndoButton);

    	LinearLayout.LayoutParams linearlayoutparams = new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.WRAP_CONTENT,
    			LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
    	
		addView(mEditText);
        addView(mBtnLayout);

        setLayoutParams(linearlayoutparams);

        // The container's drawable state follows its children, so the background drawable reflects
        // the inner EditText's focus and press states.
        setAddStatesFromChildren(true);
        // The container itself cannot take focus, so focus lands on the inner EditText.
        setFocusable(false);
        setBackgroundResource(R.drawable.pt_edit_text_holo_dark);
	}
	
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    	MLog.v(TAG,"onTextChanged: " + s +" listener: "
    			+ ((mSpecialCharacterListener != null) ? "enable" : "disable"));
    			if (mSpecialCharacterListener != null && s != null) {
    				String newText = s.toString();
	            	// Example: for the text "  ", trim gives length 0, so the listener gets false.
	            	// For " a", it gets true.
	            	if (getText().toString().trim().length() == 0) {
	            		mSpecialCharacterListener.onTextChange(newText, false);
	            	} else {
	            		mSpecialCharacterListener.onTextChange(newText, true);
	            	}
    			}
    }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
		MLog.i(TAG,"beforeTextChanged: " + s.toString());
	}

	@Override
	public void afterTextChanged(Editable s) {
	    MLog.i(TAG,"afterTextChanged: s: " + s);
		// Only recorded here for onSaveInstanceState, which then calls checkedText to update the
		// buttons.
		mAfterText = s;
        checkedText();
	}

    /**
     * Returning "" discards the whole inserted range when any one character in it matches. Pasting
     * "ab" plus one matching character therefore inserts nothing.
     */
    InputFilter mSpecialCharacterFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start,
                int end, Spanned dest, int dstart, int dend) {
        	
        	// Rejects supplementary code points and the listed emoji characters
        	for(int i=start; i<end; i++) {
        		// At a high surrogate, codePointAt returns the full supplementary code point,
        		// which the next check rejects.
        		int codePoint = Character.codePointAt(source, i);
        		if ( Character.isSupplementaryCodePoint(codePoint) ) {
	                if (mSpecialCharacterListener != null) {
	                	mSpecialCharacterListener.onFindSpecialCharacter();
	                }
	                return "";
        		} else {
        			for (int emoji : emojiIcons) {
        				if (codePoint == emoji) {
        	                if (mSpecialCharacterListener != null) {
        	                	mSpecialCharacterListener.onFindSpecialCharacter();
        	                }
        	                return "";
        				}
        			}
        		}
        	}
        	// Null tells the framework to accept the source range unchanged.
        	return null;
        }
    };
    
  /**
   * Code points checked one by one, with a linear scan, for characters in the Basic Multilingual
   * Plane.
   */
  private static int[] emojiIcons = {0xA9, 0x00AE, 0x203C, 
	    0x2049, 
	    0x2122, 
	    0x2139,
	    0x2198, 0x2199, 
	    0x21A9, 0x21AA,
	    0x231A, 0x231B,
	    0x23E9, 0x23EA, 0x23EB, 0x23EC, 
	    0x23F0, 
	    0x23F3, 
	    0x24C2, 
	    0x25AA, 0x25AB, 
	    0x25FB,  0x25FC, 0x25FD, 0x25FE, 
	    0x2600, 0x2601, 
	    0x2611, 
	    0x2614, 0x2615, 
	    0x261D, 
	    0x263A, 
	    0x2648, 0x2649, 0x264A, 0x264B, 0x264C, 0x264D,
	    0x264E, 0x264F, 0x2650, 0x2651, 0x2652, 0x2653,  
	    0x2666, 
	    0x2668, 
	    0x267B, 
	    0x267F, 
	    0x2693, 
	    0x26A0, 0x26A1, 
	    0x26AA, 0x26AB, 
	    0x26BD, 0x26BE, 
	    0x26C4, 0x26C5, 
	    0x26CE, 
	    0x26D4, 
	    0x26EA, 
	    0x26F2, 0x26F3,
	    0x26F5, 
	    0x26FA , 
	    0x26FD, 
	    0x2702, 
	    0x2705, 
	    0x2708, 0x2709, 0x270A, 0x270B,
	    0x270C, 
	    0x270F, 
	    0x2712, 
	    0x2714, 
	    0x2716, 
	    0x2728, 
	    0x2733, 0x2734,
	    0x2744, 0x2747, 
	    0x274C, 
	    0x274E, 
	    0x2753, 0x2754, 0x2755, 
	    0x2757, 
	    0x2764, 
	    0x2795, 0x2796, 0x2797,
	    0x27A1,
	    0x27B0, 
	    0x27BF, 
	    0x2934, 0x2935,
	    0x2B05, 0x2B06, 0x2B07,
	    0x2B1B, 0x2B1C,
	    0x2B50,
	    0x2B55, 
	    0x3030, 
	    0x303D, 
	    0x3297, 
	    0x3299};

    @Override
    protected void finalize() throws Throwable {
    	mSpecialCharacterListener = null;
        super.finalize();
    }

    private void deleteText() {
	    // The current text is kept for the undo button before the field is emptied.
	    mUndoText = mEditText.getText();
	    mEditText.setText("");
	    mEditText.requestFocus();
	}
    
	private void undoText() {
		// With no stored undo text, this does nothing, and the caller's checkedText then leaves
		// the field's empty-state buttons.
		if (!TextUtils.isEmpty(mUndoText) ) {
	        mEditText.setText(mUndoText);
	        // Puts the cursor after the restored text.
	        mEditText.setSelection(mEditText.length());
	        mEditText.requestFocus();
		}
	}

      /************************************************************************
        * Function name : checkedText()
        *
        * Description : Check undo and clear button.
        *
        * Parameters : void
        *
        * Return : void
        *
        ************************************************************************
        */
    private void checkedText() {
    	CharSequence text = mEditText.getText();
        if (!TextUtils.isEmpty(text)) {
        	// clear button visible
            mDelButton.setVisibility(View.VISIBLE);
            mUndoButton.setVisibility(View.GONE);
        } else if (mIsShowUndo
        			&& TextUtils.isEmpty(text)) {
        	// undo button visible
            mDelButton.setVisibility(View.GONE);
            mUndoButton.setVisibility(View.VISIBLE);
        } else {
        	// both button gone
            mDelButton.setVisibility(View.GONE);
            mUndoButton.setVisibility(View.GONE);
        }
        // A disabled EditText hides both buttons, whatever the text state.
        if (mEditText.isEnabled() == false) {
            mDelButton.setVisibility(View.GONE);
            mUndoButton.setVisibility(View.GONE);
        }
    }
    
    /**************************************************************************
    * Function name : setFilters(InputFilter filter)
    *
    * Description : Add length filter to edittext.
    *
    * Parameters : InputFilter filter
    *
    * Return : void
    *               
    * Notes : If a user wants to change the edittext input filter then the user 
    *          should set the input filter using this method.
    *
    *************************************************************************
    */
	public void setFilters(InputFilter filter) {
		// The supplied filter sits between the character filter and the 100-character length cap,
		// so both stay in force. Each call replaces the filter set by the previous call.
		mEditText.setFilters(new InputFilter[] {
				mSpecialCharacterFilter
				, filter
				, new InputFilter.LengthFilter(EDITTEXT_LENGTH_DEFAULT)
			});
	}

	public void setText(CharSequence text) {
		mEditText.setText(text);
	}

	public final void setText(int resid) {
		mEditText.setText(getContext().getResources().getText(resid));
	}
	
	/**
     * Gets the text that is displayed in the EditText.
     *
     * @return The text displayed in the EditText.
     */
    public CharSequence getText() {
        return mEditText.getText();
    }

    public void setHint(CharSequence hint) {
    	mEditText.setHint(hint);
    }

	public final void setHint(int resid) {
		mEditText.setHint(getContext().getResources().getText(resid));
	}

    public CharSequence getHint() {
        return mEditText.getHint();
    }

    public void setSelection(int index) {
        mEditText.setSelection(index);
    }

    public void setInputType(int inputtype) {
        mEditText.setInputType(inputtype);
    }
    
    public void setPrivateImeOptions(String type) {
        mEditText.setPrivateImeOptions(type);	
    }
    
    /**
     * Sets whether the inner EditText is limited to a single line.
     */
    public void setSingleLine(boolean singlelines) {
    	mEditText.setSingleLine(singlelines);
    }

    // Accessing EditText internal value
    public int length() {
    	// Length of the inner EditText's text.
    	return mEditText.length();
    }

    /**
     * Exposes the inner EditText for callers that need the real text view, such as for focus or
     * the soft keyboard.
     */
    public View getEditTextView() {
    	return mEditText;
    }

    /**
     * A snapshot of the undo button that callers can hold and later pass to setUndoBtnState.
     */
    public class UndoStateOfSkyEditText {
    	public int visible;
    	public String text;
    }

    public UndoStateOfSkyEditText getUndoBtnState() {
    	// Returns null only when the undo button does not exist yet. After construction it always
    	// exists.
    	UndoStateOfSkyEditText undoStete = null;
    	if (mUndoButton != null) {
    		undoStete = new UndoStateOfSkyEditText();
    		undoStete.visible = (mUndoButton.getVisibility() == View.VISIBLE) ? STATE_UNDO_VISIBLE : STATE_UNDO_GONE;
    		// A missing undo text becomes "", never null.
    		undoStete.text = (mUndoText != null) ? mUndoText.toString() : "";
    	}
    	return undoStete;
    }

    public void setUndoBtnState(UndoStateOfSkyEditText UndoState) {
    	if (mUndoButton != null && UndoState != null) {
    		if (UndoState.visible == STATE_UNDO_VISIBLE) {
    			mUndoButton.setVisibility(View.VISIBLE);
                if (mSpecialCharacterListener != null) {
                	// A visible undo button means the field was cleared, so the listener is told
                	// the text is empty.
                	mSpecialCharacterListener.onTextChange("",false);
                }
    		} else {
    			mUndoButton.setVisibility(View.GONE);
    		}
    		// Only the undo button and its text are set; the clear button's visibility is left as
    		// it was.
    		mUndoText = UndoState.text;
    	}
    }
    
    private int convertDipToPixels(int dip) {
		Resources r = getResources();
		float mScale = r.getDisplayMetrics().density;
		// Rounds to the nearest pixel. For example, 22dip at density 1.5 gives 33.5, which becomes
		// 33.
		int nPexel = (int) ((dip) * mScale + 0.5f);

		return nPexel;
	}
    
    /**************************************************************************
     * Function name : setSkyEditTextId(int id)
     *
     * Description : Set id to childview.
     *
     * Parameters : int id
     *
     * Return : void
     *
     *************************************************************************
     */
	public void setSkyEditTextId(int id) {
		// Example: an id of 5 gives 5 for the EditText, 4101 for the clear button, 8197 for the
		// undo button and 12293 for this layout.
		mEditText.setId(id+ID_EDITTEXT);
		mDelButton.setId(id+ID_DELETE_BUTTON);
		mUndoButton.setId(id+ID_UNDO_BUTTON);
        setId(id+ID_LINEARLAYOUT);
	}
	
	private void updateView() {
		if (mIsShowUndo) {
			mUndoButton.setVisibility(VISIBLE);
		}
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		MLog.i(TAG, "onRestoreInstanceState()");
		// State that is not this class's SavedState goes to the superclass. An
		// IllegalArgumentException from it is logged and restoring stops.
		if (!(state instanceof SavedState)) {
			try {
				super.onRestoreInstanceState(state);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			return;
		}
		
		SavedState ss = (SavedState)state;
		super.onRestoreInstanceState(ss.getSuperState());

        if (ss.text != null) {
        	mAfterText = ss.text;
        }
		
		if (ss.undotext != null) {
			mUndoText = ss.undotext;
		}
		
		// A saved false leaves mIsShowUndo as it was, so this can only turn undo display on.
		if (ss.btVisivility) {
			mIsShowUndo = true;
		}
        
        updateView();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		MLog.i(TAG, "onSaveInstanceState()");
        Parcelable superState = super.onSaveInstanceState();
		boolean savedUndo = false;
        SavedState ss = new SavedState(superState);
        
		// The undo button's visibility at save time decides whether undo shows again after a
		// restore.
		if (mUndoButton != null) {
			if (mUndoButton.getVisibility() == VISIBLE) {
				savedUndo = true;
			}
		}
		ss.btVisivility = savedUndo;
		
		// Empty text is not stored and stays null, so onRestoreInstanceState skips it.
		if (!TextUtils.isEmpty(mAfterText)) {
			ss.text = mAfterText;
		}
		if (!TextUtils.isEmpty(mUndoText)) {
			ss.undotext = mUndoText;
		}
        
        return ss;
	}
	
	public static class SavedState extends BaseSavedState {
		boolean btVisivility;
		CharSequence text;
		CharSequence undotext;

		SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			// Fields are written in the same order as the Parcel constructor reads them, which is
			// flag, text, then undo text. Changing either side alone corrupts the restored state.
			out.writeInt(btVisivility ? 1 : 0);
			// TextUtils writes null CharSequences in a form that CHAR_SEQUENCE_CREATOR reads back
			// as null.
			TextUtils.writeToParcel(text, out, flags);
			TextUtils.writeToParcel(undotext, out, flags);
		}

		@Override
		public String toString() {
			String str = "TextView.SavedState{"
					+ Integer.toHexString(System.identityHashCode(this));
			if (text != null) {
				str += " text=" + text;
			}
			if (undotext != null) {
				str += " undotext=" + undotext;
			}
			return str + "}";
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		private SavedState(Parcel in) {
			super(in);

			btVisivility = in.readInt() != 0;
			text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
			undotext = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
		}
	}
}
