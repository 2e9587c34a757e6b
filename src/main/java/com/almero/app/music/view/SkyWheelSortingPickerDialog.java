package com.almero.app.music.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.almero.app.music.R;

/**
 * The music-life picker dialog: a SkyWheelSortingPicker with OK and Cancel. Either button tells
 * the listener the wheels' type and option, with which = the button (BUTTON_POSITIVE is -1).
 */
public class SkyWheelSortingPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface OnSortSetListener {
        void onSortSet(SkyWheelSortingPicker view, int type, int option, int which);
    }

    private final SkyWheelSortingPicker mPicker;
    private final OnSortSetListener mListener;

    public SkyWheelSortingPickerDialog(Context context, OnSortSetListener listener) {
        super(context);
        mListener = listener;
        mPicker = new SkyWheelSortingPicker(context);
        setTitle(R.string.MenuMusicLife);
        setView(mPicker);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mListener != null) {
            mListener.onSortSet(mPicker, mPicker.getSortType(), mPicker.getSortOption(), which);
        }
    }
}
