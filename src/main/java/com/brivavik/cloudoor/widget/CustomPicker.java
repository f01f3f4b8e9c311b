package com.brivavik.cloudoor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * A NumberPicker that shows a list of strings; its value is the index of the chosen one.
 */
public class CustomPicker extends NumberPicker {

    public CustomPicker(Context context) {
        super(context);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public CustomPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Shows data, choosing its first entry. An empty array shows one blank row.
     */
    public void setDataArray(String[] data) {
        if (data == null || data.length == 0) {
            data = new String[] { "" };
        }
        // The old strings go first, so a shorter list can lower the maximum.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(data.length - 1);
        setDisplayedValues(data);
        setValue(0);
    }
}
