package com.almero.app.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.almero.app.music.utils.MusicLife;

/**
 * Two wheels side by side: the music-life group (type) on the left and one of its items (option)
 * on the right. Turning the left wheel refills the right one with that group's items.
 */
public class SkyWheelSortingPicker extends LinearLayout {

    private final NumberPicker mTypeWheel;
    private final NumberPicker mOptionWheel;

    public SkyWheelSortingPicker(Context context) {
        this(context, null);
    }

    public SkyWheelSortingPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        mTypeWheel = new NumberPicker(context);
        mOptionWheel = new NumberPicker(context);
        LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        addView(mTypeWheel, lp);
        addView(mOptionWheel, new LayoutParams(lp));

        setWheel(mTypeWheel, MusicLife.getTitles(context));
        setWheel(mOptionWheel, MusicLife.getSubTitles(context, 0));
        mTypeWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setWheel(mOptionWheel, MusicLife.getSubTitles(getContext(), newVal));
            }
        });
    }

    private static void setWheel(NumberPicker wheel, String[] titles) {
        // The displayed values are cleared first: NumberPicker checks them against the range.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(titles == null ? 0 : titles.length - 1);
        wheel.setDisplayedValues(titles);
        wheel.setValue(0);
        wheel.setWrapSelectorWheel(false);
    }

    public int getSortType() {
        return mTypeWheel.getValue();
    }

    public int getSortOption() {
        return mOptionWheel.getValue();
    }
}
