/*
 * Shows a run of whole numbers as wheel rows and works each row's text out from its index instead
 * of storing a list.
 */
package com.bravitec.frame.ui.widget.wheelview.adapters;

import android.content.Context;

/**
 * Wheel adapter over the whole numbers minValue..maxValue; item index = value - minValue.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    public static final int DEFAULT_MAX_VALUE = 9;
    private static final int DEFAULT_MIN_VALUE = 0;

    private int minValue;
    private int maxValue;

    public NumericWheelAdapter(Context context) {
        // The defaults 0 and 9 give ten items.
        this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            // Example: with minValue 5, index 3 gives "8".
            return Integer.toString(minValue + index);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // Example: min 1 and max 12 give 12 items; when maxValue is below minValue, the count is
        // clamped to 0 instead of going negative.
        return Math.max(0, maxValue - minValue + 1);
    }
}
